/*
 * Stand-in for the Facebook SDK's FacebookDialog: the share dialog publishes nothing and completes
 * as shared. The Facebook app counts as installed unless the system property facebook.app is
 * "false".
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class FacebookDialog {
	private static int callCount = 0;

	public enum OpenGraphActionDialogFeature {
		OG_ACTION_DIALOG
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	/**
	 * Ignores the context and features and looks for no installed app, unlike the SDK.
	 */
	public static boolean canPresentOpenGraphActionDialog(Context context, OpenGraphActionDialogFeature... features) {
		return !"false".equals(System.getProperty("facebook.app"));
	}

	public PendingCall present() {
		return new PendingCall(++callCount);
	}

	/**
	 * Reports success for any request code, where the SDK matches it against the pending call.
	 */
	public static boolean handleActivityResult(Context context, PendingCall pendingCall, int requestCode, Intent data, Callback callback) {
		if (callback != null) {
			callback.onComplete(pendingCall, new Bundle());
		}
		return true;
	}

	public static class ShareDialogBuilder {
		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setName(String name) {
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			return this;
		}

		public ShareDialogBuilder setFriends(List<String> friends) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}
}
