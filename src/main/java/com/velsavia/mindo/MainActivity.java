/*
 * Runs the start screen's login chain: a click disables the login button and opens a Facebook
 * session, and once it is open the user's profile is fetched, registered with the game server and
 * parsed into the UserProfile singleton. A bad-version answer stops the chain with a message;
 * otherwise the product list is loaded unless the Products singleton already holds it in full, and
 * the friends screen opens whether or not that load worked. The chosen language and mute state are
 * read back from the settings store on create and saved to it on each change.
 */
package com.velsavia.mindo;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.velsavia.classes.DataBaseManager;
import com.velsavia.classes.Permissions;
import com.velsavia.entities.Products;
import com.velsavia.entities.UserProfile;
import com.velsavia.utils.Constants;
import com.velsavia.utils.Errors;
import com.velsavia.utils.MediaPlayerManager;
import com.velsavia.utils.MindoUrls;
import com.velsavia.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * The start screen: language, mute and the Facebook login that registers the user, loads the shop
 * list and opens FacebookScreenActivity.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Disabled while a login is in progress; openFacebookScreen and onLoginError are what enable
	 * it again.
	 */
	private View loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		loginBtn = findViewById(R.id.loginBtn);

		setLanguage();

		// Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
		// a missing setting starts unmuted.
		boolean mute = Boolean.parseBoolean(getSettings(Constants.isMute));
		MediaPlayerManager.getInstance().setMute(mute);
		((ToggleButton) findViewById(R.id.muteToggle)).setChecked(mute);
	}

	private void setLanguage() {
		try {
			// valueOf throws for a null or unknown saved name, and the catch falls back to
			// English.
			language = Language.valueOf(getSettings(Constants.LanguageToken));
		} catch (Exception e) {
			language = Language.English;
		}

		// Spinner rows follow Language.values() order, so a row position can be turned back into a
		// Language by index.
		List<String> names = new ArrayList<String>();
		for (Language lan : Language.values()) {
			names.add(lan.display());
		}
		Spinner langSpinner = (Spinner) findViewById(R.id.langSpinner);
		langSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		// The listener below reads the position as an index into values(), so getPos must give
		// that same index for the saved language to show selected.
		langSpinner.setSelection(language.getPos());
		langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				language = Language.values()[position];
				// Stores the enum name, which is the form setLanguage reads back with valueOf.
				saveSettings(Constants.LanguageToken, language.name());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		scheduleVibrateX(langSpinner, 2000, 10000);
	}

	public void muteOnClick(View view) {
		// The toggle's new checked state is the mute value; it is saved as "true" or "false",
		// which onCreate parses back.
		boolean mute = ((ToggleButton) view).isChecked();
		MediaPlayerManager.getInstance().setMute(mute);
		saveSettings(Constants.isMute, "" + mute);
	}

	public void loginOnClick(View view) {
		loginBtn.setEnabled(false);
		Session.openActiveSession(this, true, Permissions.list, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Registration goes on only when the session reaches OPENED; other states leave
				// the chain where it is.
				if (state == SessionState.OPENED) {
					registerUser(session);
				}
			}
		});
	}

	/**
	 * Chains three asynchronous steps: the Graph "me" request, the register request built from the
	 * user's id, name, email and this app's version code, and loadProducts once the server's
	 * profile answer passes the version check.
	 */
	private void registerUser(Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(final GraphUser user, Response response) {
				if (user == null) {
					onLoginError("Facebook login failed, try again.");
					return;
				}
				String url;
				// getPackageInfo can throw when the package is not found; that case is logged and
				// the chain stops here.
				try {
					url = String.format(MindoUrls.getRegisterFacebookUserUrl(), user.getId(), user.getName(),
							user.getProperty("email"), getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
				} catch (Exception e) {
					Log.w("MainActivity.registerUser", e);
					return;
				}
				DataBaseManager.sendRequest(MainActivity.this, url, new DataBaseManager.HasOnResponseHandler() {
					@Override
					public void onResponse(HttpResponse response) throws IllegalStateException, IOException {
						// Cleared before parsing so an error number left from an earlier answer
						// cannot be read as this answer's.
						UserProfile.getInstance().setErrorNumber(null);
						UserProfile.getInstance().setXml(response.getEntity().getContent());
						// Only BadVersion ends the login here; other error numbers go on to
						// loadProducts. The constant is on the left so a null error number just
						// compares unequal.
						if (Errors.BadVersion.equals(UserProfile.getInstance().getErrorNumber())) {
							onLoginError(UserProfile.getInstance().getError());
							return;
						}
						// The Facebook user is kept only after the answer passes the version
						// check.
						UserProfile.getInstance().setFacebookUser(user);
						loadProducts();
					}

					@Override
					public void onResponseError(int errorCode) throws IllegalStateException, IOException {
						Log.w("URLPOST", "error posting to url, error code :" + errorCode);
						onLoginError("Connection error, try again.");
					}
				});
			}
		}).executeAsync();
	}

	private void loadProducts() {
		// A list already loaded in full, for example by an earlier login, is reused without a
		// request.
		if (Products.getInstance().getStatus() == Products.ProductsListStatus.Full) {
			openFacebookScreen();
			return;
		}
		DataBaseManager.sendRequest(this, MindoUrls.getPackagesListUrl(), new DataBaseManager.HasOnResponseHandler() {
			@Override
			public void onResponse(HttpResponse response) throws IllegalStateException, IOException {
				Products.getInstance().setXml(response.getEntity().getContent());
				openFacebookScreen();
			}

			@Override
			public void onResponseError(int errorCode) throws IllegalStateException, IOException {
				Log.w("URLPOST", "error posting to url, error code :" + errorCode);
				// The failure is marked on the singleton and the friends screen still opens, so
				// the shop can tell the list is not loaded.
				Products.getInstance().setStatus(Products.ProductsListStatus.Error);
				openFacebookScreen();
			}
		});
	}

	private void openFacebookScreen() {
		// Enabled again so that coming back to this screen allows another login.
		loginBtn.setEnabled(true);
		startActivity(new Intent(this, FacebookScreenActivity.class));
	}

	private void onLoginError(String msg) {
		loginBtn.setEnabled(true);
		Utils.showOKMsg(this, "Mindo", msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login screen's result to the active session, which is how openActiveSession
		// completes and calls its status callback.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public String getClassName() {
		return this.getClass().getName();
	}
}
