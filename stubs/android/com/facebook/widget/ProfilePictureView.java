/* Stand-in for the Facebook SDK's ProfilePictureView: a plain placeholder square that keeps its profile id. */
package com.facebook.widget;

import android.content.Context;
import android.view.View;

public class ProfilePictureView extends View {
	private String profileId;

	public ProfilePictureView(Context context) {
		super(context);
		setBackgroundColor(0xFF8090B0);
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
