/*
 * Holds one lazily created Profile instance, extended with a seconds-to-unlock counter. Parsing
 * runs the inherited Profile reader and, if that returns without error, sets secondsToUnlock to
 * 60. Between parses the setter can change the value.
 */
package com.velsavia.entities;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class UserProfile extends Profile {
	private static UserProfile instance = null;

	private int secondsToUnlock;

	private UserProfile() {
	}

	@Override
	protected synchronized void parseXml() throws XmlPullParserException, IOException {
		super.parseXml();
		secondsToUnlock = 60;
	}
	
	public synchronized static UserProfile getInstance() {
		if (instance == null)
			instance = new UserProfile();
		return instance;
	}

	@Override
	public String toString() {
		return "UserProfile [userId=" + userId + ", userName=" + userName + ", userCredits=" + userCredits + ", lifes=" + lifes + ", minutesToUnlock=" + minutesToUnlock + "]";
	}
	
	public int getSecondsToUnlock() {
		return secondsToUnlock;
	}

	public void setSecondsToUnlock(int secondsToUnlock) {
		this.secondsToUnlock = secondsToUnlock;
	}
}
