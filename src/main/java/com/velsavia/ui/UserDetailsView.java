/*
 * Displays a user's profile summary: name, credits, games played, correct answers, average answer
 * time, level, a replaceable picture and three heart icons. setDetails copies a UserProfile
 * through the individual setters, and each setter looks up its TextView by id on every call. The
 * constructor must run first because it inflates the layout into this view and caches the three
 * life icons that setLifes relies on.
 */
package com.velsavia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.entities.UserProfile;
import com.velsavia.mindo.R;
import com.velsavia.utils.PortingUtil;

public class UserDetailsView extends RelativeLayout {
	private Context context;
	private ImageView life1,life2,life3;
	@SuppressWarnings("deprecation")
	public UserDetailsView(Context context) {
		super(context);
		this.context = context;
		// Inflating with attachToRoot true makes this view the parent, so later findViewById calls
		// search the inflated children.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.user_details_layout, this, true);
		life1 = (ImageView) findViewById(R.id.life1FBScreen);
		life2 = (ImageView) findViewById(R.id.life2FBScreen);
		life3 = (ImageView) findViewById(R.id.life3FBScreen);
	}
	
	/**
	 * Wraps the bitmap in a new ImageView built with the stored context, then delegates to
	 * setImage(View).
	 */
	public void setImage(Bitmap userImageBitmap) {
		ImageView img = new ImageView(context);
		img.setImageBitmap(userImageBitmap);
		setImage(img);
	}
	
	/**
	 * Clears the container's background and any earlier child, so a second call replaces the
	 * picture instead of stacking another one.
	 */
	public void setImage(View img) {
		RelativeLayout userDetailsImageContainer = (RelativeLayout) findViewById(R.id.userDetailsImageContainer);
		PortingUtil.setBackground(userDetailsImageContainer, null);
		userDetailsImageContainer.removeAllViews();
		userDetailsImageContainer.addView(img);
	}
	
	public void setCredits(String text) {
		TextView txtCredits = (TextView) findViewById(R.id.userDetailsCreditText);
		txtCredits.setText(text);
	}

	public void setUserName(String text) {
		TextView txtUserName = (TextView) findViewById(R.id.userDetailsUserName);
		txtUserName.setText(text);
	}
	
	public void setGamesPlayed(int totalGames) {
		TextView textView = (TextView) findViewById(R.id.userPlayedGames);
		textView.setText("Games played: " + totalGames);
	}

	public void setTotalWins(int totalWins) {
		TextView textView = (TextView) findViewById(R.id.userTotalWins);
		textView.setText("Correct answers: " + totalWins);
	}

	/**
	 * A null time throws NullPointerException at toString.
	 */
	public void setAnswerSpeed(Double time) {
		TextView textView = (TextView) findViewById(R.id.userAnswerSpeed);
		textView.setText("Answers speed: " + time.toString());
	}

	public void setLevel(int level) {
		TextView textView = (TextView) findViewById(R.id.level);
		textView.setText("Level: " + level);
	}

	public void setDetails(UserProfile profile) {
		setUserName(profile.getUserName());
		// Appending an empty string turns the credits value into the text that setCredits expects.
		setCredits(profile.getUserCredits() + "");
		setGamesPlayed(profile.getGamesPlayed());
		setTotalWins(profile.getWins());
		setAnswerSpeed(profile.getAvgAnswerTime());
		setLevel(profile.getLevel());
	}
	
	/**
	 * Each icon holds two halves, and the checks apply in order. For example, 3 gives life1 full
	 * and life2 half, and 6 or more fills all three. A value of zero or below leaves all three
	 * icons empty.
	 */
	public void setLifes(int lifes) {
		// All three icons are cleared first, so a lower count after a higher one leaves no stale
		// hearts.
		try {
			life1.setImageBitmap(null);
			life1.setBackgroundResource(0);
			life2.setImageBitmap(null);
			life2.setBackgroundResource(0);
			life3.setImageBitmap(null);
			life3.setBackgroundResource(0);
			if (lifes > 0) {
				if (lifes >= 1)
					life1.setBackgroundResource(R.drawable.life_half);
				if (lifes >= 2)
					life1.setBackgroundResource(R.drawable.life);
				if (lifes >= 3)
					life2.setBackgroundResource(R.drawable.life_half);
				if (lifes >= 4)
					life2.setBackgroundResource(R.drawable.life);
				if (lifes >= 5)
					life3.setBackgroundResource(R.drawable.life_half);
				if (lifes >= 6)
					life3.setBackgroundResource(R.drawable.life);
			}
		} catch (Exception e) {
			Log.w("UserDetailsView.setLifes",e);
		}
	}
}
