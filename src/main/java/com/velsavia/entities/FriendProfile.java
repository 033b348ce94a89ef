/*
 * Holds a friend's profile, either built empty or read from a pull parser through the inherited
 * Profile parsing, together with a picture view and a member flag.
 */
package com.velsavia.entities;

import android.view.View;

import com.facebook.widget.ProfilePictureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FriendProfile extends Profile {

	private List<String> parsed = new ArrayList<String>();
	private ProfilePictureView image;
	private boolean isMindoMember = true;
	
	public FriendProfile() {
		// The field starts true, so a friend built this way is not a member, while one built by
		// the parser constructor is, until setMindoMember changes it.
		isMindoMember = false;
	}
	
	public boolean isMindoMember() {
		return isMindoMember;
	}

	public void setMindoMember(boolean isMindoMember) {
		this.isMindoMember = isMindoMember;
	}

	public FriendProfile(final XmlPullParser parser) throws XmlPullParserException, IOException {
		// The parser has to be stored before parseXml runs, because Profile.parseXml reads this
		// field and requires it to be on a "profile" start tag.
		this.parser = parser;
		parseXml();
	}
	
	public View getImage() {
		return image;
	}
	
	public void setImage(ProfilePictureView image) {
		this.image = image;
	}

	public void setName(String name) {
		userName = name;
	}
}
