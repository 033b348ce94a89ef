/*
 * Inflates friends_details_layout and offers setters that fill a player card: an image slot, a
 * name cut to ten characters, credit and level texts, and a member flag. The flag switches between
 * a credits row and an invite button. The invite button forwards its click to an onInviteClick
 * handler, passing the card itself as the argument. That handler can be replaced at any time, and
 * the default does nothing.
 */
package com.velsavia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.mindo.R;
import com.velsavia.utils.PortingUtil;
import com.velsavia.utils.Utils;

public class FriendsDetailsView extends RelativeLayout {

	/**
	 * The default is a non-null no-op, so a click before setOnInviteClick does nothing instead of
	 * failing.
	 */
	private onInviteClick onclickHandler = new onInviteClick() {
		@Override
		public void onClick(View v) {
		}
	};

	public FriendsDetailsView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.friends_details_layout, this, true);
	}

	public void setImage(View userImage){
		// Each call clears the container's background and appends the view. Images added earlier
		// stay in the container.
		PortingUtil.setBackground((LinearLayout)findViewById(R.id.friendDetailsImageContainer), null);
		((LinearLayout)findViewById(R.id.friendDetailsImageContainer)).addView(userImage);
	}

	public void setCredits(String text){
		((TextView)findViewById(R.id.friendDitailsCreditText)).setText(text);
	}
	public void setLevel(String levelStr){
		((TextView)findViewById(R.id.friendDitailsLevelText)).setText(levelStr);
	}

	public void setName(String name){
		// Names longer than ten characters are cut to the first ten plus a dot. For example,
		// "Alexandrina" (11 characters) becomes "Alexandrin.". The name must not be null.
		if(name.length()> 10){
			name = Utils.safeSubString(name, 0, 10)+".";
		}
		((TextView)findViewById(R.id.friendName)).setText(name);
	}

	/**
	 * @param onclick the handler to set
	 */
	public void setOnInviteClick(onInviteClick onclick) {
		this.onclickHandler = onclick;
	}

	/**
	 * is member
	 * 	true - show user's credits.
	 * 	false - show invite button.
	 */
	public void setIsMember(Boolean isMember){
		// Comparing the Boolean with true unboxes it, so isMember must not be null.
		if(isMember == true){
			((RelativeLayout)findViewById(R.id.friendDitailsCreditLayout)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.friendDitailsInviteLayout)).setVisibility(View.GONE);
		}
		else{
			((RelativeLayout)findViewById(R.id.friendDitailsCreditLayout)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.friendDitailsInviteLayout)).setVisibility(View.VISIBLE);
			ImageView sendRequestButton = (ImageView)findViewById(R.id.inviteFriendBtn);
			sendRequestButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The field is read at click time, so a handler set after this call still
					// takes effect.
					onclickHandler.onClick(FriendsDetailsView.this);
				}
			});
		}
	}

	public interface onInviteClick
	{
		public void onClick(View v); 
	}
}
