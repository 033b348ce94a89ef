/*
 * Builds a popup panel that celebrates a win over a friend. It inflates beat_popup, puts the
 * friend's name in the header, and adds two FriendsDetailsView cards: the current user from
 * UserProfile on the left and the friend on the right. Each card shows a picture, name, credits
 * and a wins/games record. Right after construction a daemon Timer moves to the UI thread and
 * calls animateIn, so the two cards slide toward each other from opposite sides over four seconds.
 * The context passed in must be an Activity.
 */
package com.velsavia.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.velsavia.entities.FriendProfile;
import com.velsavia.entities.UserProfile;
import com.velsavia.mindo.R;

import java.util.Timer;
import java.util.TimerTask;

public class BeatLayout extends RelativeLayout{

	protected Context context;
	private FriendProfile friend;

	public BeatLayout(Context context, FriendProfile myFriend,OnClickListener handler){
		super(context);
		this.context = context;
		friend = myFriend;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.beat_popup, this, true);
		
		RelativeLayout rightPlayerLayout = (RelativeLayout)findViewById(R.id.rightPlayerLayout);
		RelativeLayout leftPlayerLayout = (RelativeLayout)findViewById(R.id.leftPlayerLayout);

		ImageView shareBtn = (ImageView)findViewById(R.id.beatPopupShareBtn);
		
		TextView header = (TextView)findViewById(R.id.header);
		// The header is built from the friend's name, so myFriend must not be null.
		header.setText("Congratulations you've beat " + friend.getUserName());
		header.setTextColor(Color.parseColor("#FFFFFF"));
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		
		final FriendsDetailsView friendView = new FriendsDetailsView(getContext());
		final FriendsDetailsView thisUserView = new FriendsDetailsView(getContext());
		
		// With a null handler, this class leaves the share button without a listener.
		if(handler != null){shareBtn.setOnClickListener(handler);}

		ProfilePictureView friendPic = new ProfilePictureView(context);
		friendPic.setProfileId(friend.getUniqueId());
		friendView.setImage(friendPic);
		friendView.setName(friend.getUserName());
		// setIsMember(true) shows the credits row and hides the invite button, so the card never
		// offers an invite.
		friendView.setIsMember(true);
		friendView.setCredits(friend.getUserCredits()+"");
		// The record reads wins over games played. For example, 3 wins in 7 games gives "3/7".
		friendView.setLevel(""+friend.getWins()+"/"+friend.getGamesPlayed());

		ImageView img = new ImageView(context); 
		img.setImageResource(R.drawable.convert_image);

		ProfilePictureView thisUserPic = new ProfilePictureView(context);
		thisUserPic.setProfileId(UserProfile.getInstance().getUniqueId());
		thisUserView.setImage(thisUserPic);
		thisUserView.setName(UserProfile.getInstance().getUserName());
		thisUserView.setIsMember(true);
		thisUserView.setCredits(UserProfile.getInstance().getUserCredits()+"");
		thisUserView.setLevel(""+UserProfile.getInstance().getWins() + "/" + UserProfile.getInstance().getGamesPlayed());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning to the parent's right edge pins the friend card to the right side of
		// rightPlayerLayout. The user card keeps the default placement in the left layout.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		friendView.setLayoutParams(params);

		leftPlayerLayout.addView(thisUserView);
		rightPlayerLayout.addView(friendView);
		
		try {
			// This is a daemon timer with delay 0, so the task runs once, straight away, on the
			// timer thread. The view work is posted to the UI thread because views may only be
			// touched there. The try covers only the scheduling; the Activity cast runs later, on
			// the timer thread.
			Timer animationTimer = new Timer(true);
			animationTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					((Activity) BeatLayout.this.context).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// The positive delta starts the user card 500 px to the right and the
							// negative one starts the friend card 500 px to the left, so both
							// slide inward.
							animateIn(thisUserView, 500);
							animateIn(friendView, -500);
						}
					});
				}},0);
		} catch (Exception e) {
		}
	}


	/**
	 * Slides target from delta px off its place back to its place over 4000 ms. For example,
	 * delta 500 moves it from 500 px right of where layout puts it. The offset is a translation,
	 * so it holds whether or not layout has already run.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	protected void animateIn(View target, int delta) {
		float from = delta;
		float to = 0; 
		ObjectAnimator animation = ObjectAnimator.ofFloat(target, "translationX", from, to);
		animation.setDuration(4000);
		animation.start();
	}
}
