/* Stand-in for the Facebook SDK's UiLifecycleHelper: the stand-in Session needs no lifecycle work. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	/* The stand-in Session starts no login screen, so no result comes back for it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
