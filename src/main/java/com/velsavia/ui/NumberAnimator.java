/*
 * Shows a non-negative integer as a row of per-digit cells and animates changes like a slot
 * machine. The first setNumber builds the cells directly. Later setNumber and addToNumber calls go
 * through changeNumberTo, which stores the value at once. After a delay it matches the cell count
 * to the new digit count and tells each cell to spin to its digit. A cell drops out its old digit,
 * cycles through random digits MAX_DEPTH + 1 times, then bounces the target digit in. Below
 * Honeycomb the number is shown as one plain text view. The context must be an Activity.
 */
package com.velsavia.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.mindo.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NumberAnimator extends RelativeLayout{
	/**
	 * Holds the last value accepted. It stays null until the first animated setNumber, and a
	 * non-null value is what makes later calls animate.
	 */
	private Integer number;

	/**
	 * Delay in ms before changed digits start to move.
	 */
	private int WAIT_BEFOR_START = 700;
	/**
	 * The constructor overwrites this with iterationsNumber. Each cell shows that many random
	 * digits plus one before its target.
	 */
	private int MAX_DEPTH = 4;
	private Context context;
	private LinearLayout numberAnimatorLinearLayout;
	
	public NumberAnimator(Context context, int iterationsNumber){
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.number_animator_layout, this, true);	
		MAX_DEPTH = iterationsNumber;
		numberAnimatorLinearLayout = (LinearLayout)findViewById(R.id.numberAnimatorLinearLayout);
	}

	/*######################################
	############# Animations 
	 #######################################*/
	public void setNumber(Integer number){
		// Negative values are dropped, and both the display and the stored value stay unchanged.
		if(number<0){
			return;
		}
		
		// This path does not store the value, so this.number stays as it was.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){setNumberWithoutAnimation(number); return;}

		if(this.number != null){
			changeNumberTo(number);	
		}
		else{
			this.number = number;
			numberAnimatorLinearLayout.removeAllViews();
			// One cell is made per decimal digit. For example, 305 gives cells 3, 0 and 5.
			char[] digits = number.toString().toCharArray();
			for(char c : digits){
				View digitView = getDigitHolder(Integer.parseInt(c+""));
				numberAnimatorLinearLayout.addView(digitView);		
			}
		}
	}
	private void setNumberWithoutAnimation(Integer number) {
		numberAnimatorLinearLayout.removeAllViews();
		// The whole value goes into one TextView. For example, 305 shows as the single text "305".
		View digitView = getDigitView(number);
		numberAnimatorLinearLayout.addView(digitView);	
	}
	
	/**
	 * Ignored until a number has been set. A sum that overflows int comes out negative and is
	 * dropped by setNumber. Adds to the last value set, even while it is still animating in.
	 */
	public void addToNumber(int addition){
		if(number != null){
			setNumber(number + addition);
		}
	}
		
	
	private void changeNumberTo(final Integer number) {
		if(number<0){
			return;
		}
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){setNumberWithoutAnimation(number); return;}


		
		if(this.number == null){
			setNumber(0);
		}
		
		// this.number takes the new value at once, so a change made before this one is shown
		// adds to it. The cells follow after WAIT_BEFOR_START ms on the UI thread, to the newest
		// value. The context must be an Activity.
		this.number = number;
		final Timer myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling the timer inside its only task lets the timer's thread end after this
				// run.
				myTimer.cancel();
				((Activity) context).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Cells are matched to the newest digit count: more digits append random
						// cells at the end, and fewer digits remove cells from the start. Going
						// from 95 to 105, one cell is appended and the three cells spin to 1, 0
						// and 5. Going from 105 to 95, the first cell is removed and the other two
						// spin to 9 and 5.
						int oldNumberDigitsNumber = numberAnimatorLinearLayout.getChildCount();
						char[] cArray = NumberAnimator.this.number.toString().toCharArray();

						int deltaDigitsNum = cArray.length - oldNumberDigitsNumber;
						for(;deltaDigitsNum>0;deltaDigitsNum--){//append views to end.
							numberAnimatorLinearLayout.addView(getRandDigitHolder());
						}
						deltaDigitsNum = oldNumberDigitsNumber - cArray.length;
						for(;deltaDigitsNum > 0;deltaDigitsNum--){//remove views from begining.
							numberAnimatorLinearLayout.removeViewAt(0);
						}
						for(int i=0; i< cArray.length ; i++)
						{
							// On this path every child is a DigitHolder, since children are only
							// added through getDigitHolder and getRandDigitHolder.
							DigitHolder holder = ((DigitHolder)numberAnimatorLinearLayout.getChildAt(i));									
							View cView = getDigitView(Integer.parseInt(cArray[i]+""));	
							holder.animateToNumber(cView);
						}
					}});		
			}},WAIT_BEFOR_START);
	}

	private View getDigitHolder(Integer number){
		return new DigitHolder(context, getDigitView(number));
	}

	private View getRandDigitHolder(){
		return new DigitHolder(context, getRandDigitView());
	}


	private View getDigitView(Integer number){
		TextView cView = new TextView(context);
		cView.setTextColor(Color.parseColor("#351F08"));
		cView.setTextSize(40.0f);
		cView.setText(number.toString());
		return cView;
	}

	private View getRandDigitView(){
		Random rand = new Random();

		// nextInt(10) yields 0 to 9.
		Integer number = rand.nextInt(10);
		return getDigitView(number);
	}

	/**
	 * Adapts Animator.AnimatorListener to OnEnd by forwarding only the end event. Start, repeat
	 * and cancel are ignored.
	 */
	private class AnimatorListenerOnEnd implements Animator.AnimatorListener{

		OnEnd onEnd;

		public AnimatorListenerOnEnd(OnEnd onEnd){
			this.onEnd = onEnd;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
		@Override
		public void onAnimationEnd(Animator animation) {
			onEnd.onEnd();
		}
		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		@Override
		public void onAnimationStart(Animator animation) {
		}
	}

	/**
	 * A single digit cell that holds one view, currView. Its spin is a chain of animations on the
	 * y property, each started from the end callback of the one before: drop out, random spins
	 * counted by depth, then the bounce-in of newView.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class DigitHolder extends RelativeLayout{

		/**
		 * Offset in px that the cell moves above and below its resting place.
		 */
		private static final int AMPLITUDA = 100;
		private static final long ANIMATION_DURATION = 175;
		private static final int DELTA_ANIMATION_DURATION = 100;
		/**
		 * A random spin lasts MIN_ANIMATION_DURATION plus 0 to DELTA_ANIMATION_DURATION - 1, so
		 * 300 to 399 ms.
		 */
		private static final int MIN_ANIMATION_DURATION = 300;

		private int depth;
		private View newView;
		private View currView;

		public DigitHolder(Context context, View cView) {
			super(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
					);
			this.setLayoutParams(layoutParams);
			addView(cView);
			currView = cView;
		}

		public void animateToNumber(final View newView){
			// Each cell starts after a random 0 to 99 ms, so the cells of one number do not move
			// in step.
			Random r = new Random();
			final Timer myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					myTimer.cancel();
					try {
						((Activity) context).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								removeOldView(new AnimatorListenerOnEnd(new OnEnd(){
									@Override
									public void onEnd() {
										DigitHolder.this.newView = newView;
										depth = 0;
										// newView is stored only once the drop-out ends. depth is
										// reset so each new change gets the full count of spins.
										startAnimatorThread();
									}
								}));
							}});
					} catch (Exception e) {
						Log.w("NumberAnimator.animateToNumber", e);
					}
				}}, r.nextInt(100));
		}


		private void startAnimatorThread() {
			try {
				// The Handler is created on the UI thread, where this end callback runs, so
				// animateToNumberAux runs there too.
				Handler progressHandler = new Handler();
				progressHandler.post(new Runnable(){
					@Override
					public void run() {
						animateToNumberAux();
					}});	
			} catch (Exception e) {
				Log.w("NumberAnimator.startAnimatorThread", e);
			}	
		}


		private void animateToNumberAux() {
			replaceView(getRandDigitView());
			animateNumber(new AnimatorListenerOnEnd(new OnEnd(){
				@Override
				public void onEnd() {
					// With MAX_DEPTH 2, spins end at depth 0, 1 and 2, so three random digits show
					// before putNewView. The depth++ after the call is still in time, because the
					// check only runs when the newly started spin ends.
					if(depth == MAX_DEPTH){
						putNewView();
					}
					else{
						animateToNumberAux();
						depth++;
					}
				}
			}));
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void animateNumber(AnimatorListenerOnEnd animatorListener){
			Random r = new Random();

			// Each spin moves the cell from 100 px above its place, through it, to 100 px below.
			ObjectAnimator animation = ObjectAnimator.ofFloat(this, "y",-1*AMPLITUDA, 0 ,AMPLITUDA);
			animation.addListener(animatorListener);
			animation.setDuration(MIN_ANIMATION_DURATION + r.nextInt(DELTA_ANIMATION_DURATION));
			animation.start();
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void removeOldView(AnimatorListenerOnEnd animatorListener)
		{
			// Slides the old digit 100 px down in 175 ms.
			ObjectAnimator animation = ObjectAnimator.ofFloat(this, "y", 0, AMPLITUDA);
			animation.addListener(animatorListener);
			animation.setDuration(ANIMATION_DURATION);
			animation.start();			
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void putNewView() {
			replaceView(newView);
			// Drops the target digit from 100 px above and overshoots to 50 px below. It then
			// settles through 15 and 7 to 0.
			ObjectAnimator animation = ObjectAnimator.ofFloat(this, "y", -1*AMPLITUDA, AMPLITUDA/2 ,
					15 ,7,0);
			animation.setDuration(ANIMATION_DURATION);
			animation.start();
		}

		private void replaceView(final View to){
			// The cell holds only currView, so the swap removes it before adding the replacement.
			removeView(currView);
			currView = to;
			addView(to);
		}

		@Override
		public String toString() {
			// The value "-1" is kept when currView is not a TextView.
			String num = "-1";
			try {
				num = ((TextView)currView).getText().toString();
			} catch (Exception e) {
			}
			return "DigitHolder [Num=" + num +"]";
		}

	}

	public interface OnEnd{
		public void onEnd();
	}

}
