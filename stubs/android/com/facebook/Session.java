/*
 * Stand-in for the Facebook SDK's Session: a sign-in that grants every permission asked for, with
 * no login screen. The signed-in user and the friends come from the stand-in's people file (see
 * com.facebook.model.PeopleFile).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession = null;

	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		activeSession = new Session();
		activeSession.permissions.addAll(permissions);
		if (callback != null) {
			activeSession.addCallback(callback);
		}
		activeSession.changeState(SessionState.OPENED);
		return activeSession;
	}

	/* The active session stays open while the app runs, so the cache holds nothing more. */
	public static Session openActiveSessionFromCache(Context context) {
		return activeSession;
	}

	public boolean isOpened() {
		return state != SessionState.CREATED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/* No login screen is started, so no result belongs to the session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void changeState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, null);
		}
	}
}
