/*
 * Stand-in for the Facebook SDK's WebDialog: the requests dialog shows no page and completes as
 * sent, with a new request id. A test may set nextError to make the next one end in that error.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	public static FacebookException nextError = null;
	private static int requestCount = 0;

	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(OnCompleteListener listener) {
		this.listener = listener;
	}

	public void show() {
		FacebookException error = nextError;
		nextError = null;
		if (listener == null) {
			return;
		}
		if (error != null) {
			listener.onComplete(new Bundle(), error);
		} else {
			Bundle values = new Bundle();
			values.putString("request", "" + (++requestCount));
			listener.onComplete(values, null);
		}
	}

	public static class RequestsDialogBuilder {
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(listener);
		}
	}
}
