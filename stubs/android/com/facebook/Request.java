/*
 * Stand-in for the Facebook SDK's Request: answers the graph paths "me" and "me/friends" of an
 * open session from the stand-in's people file, on the main thread as the real requests do.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.PeopleFile;

public class Request {
	private final Session session;
	private final String graphPath;
	private Bundle parameters = new Bundle();
	private Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
			}
		});
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Ignores the parameters and answers only "me" and "me/friends" from the people file. Other
	 * paths, a closed session or a read failure give a Response with no object and no error,
	 * unlike the SDK.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphObject answer = null;
				try {
					if (session != null && session.isOpened()) {
						if (graphPath.equals("me")) {
							answer = PeopleFile.read().getMe();
						} else if (graphPath.equals("me/friends")) {
							answer = PeopleFile.read().getFriends();
						}
					}
				} catch (Exception e) {
					Log.w("Request", "graph request " + graphPath + " failed, e=" + e);
				}
				if (callback != null) {
					callback.onCompleted(new Response(answer));
				}
			}
		});
	}
}
