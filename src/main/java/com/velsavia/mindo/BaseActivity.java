/*
 * Common base for the app's screens. onCreate finishes whichever BaseActivity was created before,
 * so one screen is alive at a time, and every startActivity passes through a guard that allows one
 * start per resume and records it in nextIntent for subclasses to check in onPause. It also wraps
 * the Facebook share dialog with a server reward on success, popups, sounds through
 * MediaPlayerManager, level-based colours, a key=value settings file in the app's files directory
 * and a repeating vibrate effect.
 */
package com.velsavia.mindo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.velsavia.classes.DataBaseManager;
import com.velsavia.entities.FriendProfile;
import com.velsavia.entities.UserProfile;
import com.velsavia.interfaces.HasActionStartActivity;
import com.velsavia.interfaces.HasClassName;
import com.velsavia.interfaces.HasPopupDisplay;
import com.velsavia.ui.PopupView;
import com.velsavia.utils.MediaPlayerManager;
import com.velsavia.utils.MindoUrls;
import com.velsavia.utils.PortingUtil;
import com.velsavia.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

public abstract class BaseActivity extends Activity implements HasClassName {
	
	public static Language language = null;
	/**
	 * Read only by showPopup; this class never assigns them, so they stay 0 until assigned.
	 */
	protected static int widthPixels, heightPixels;
	
	protected static List<FriendProfile> friendsDetailsList = new ArrayList<FriendProfile>();

	private static final int transparancy = 0x40000000;
	private static final int startIntLevelColor = 0x0c00ff;
	private static int levelColor;
	
	/**
	 * The most recently created screen; the next onCreate finishes it.
	 */
	private static BaseActivity activeActivity = null;
	
	public enum Language {
		English{
				@Override public String toShortString(){
					return "en";
				}
				@Override public String display(){
					return "English";					};
		},
		Hebrew {
				@Override public String toShortString(){
					return "he";
				}
				@Override public String display() {
					return "\u05E2\u05D1\u05E8\u05D9\u05EA";
				}
		},
		Arabic{
			@Override public String toShortString(){
				return "ar";
			}
			@Override public String display() {
				return "\u0639\u0631\u0628\u064A";
			}			
		};
		
		public String display(){
			return "N-A";					};
		public String toShortString(){
			return "N-A";
		}
		/**
		 * Position of this constant in values() order, the same as ordinal(): English 0, Hebrew 1,
		 * Arabic 2.
		 */
		public int getPos(){
			int i = 0;
			for ( Language lan : Language.values()){
				if (name().equals(lan.name())){
					return i;
				}
				i++;
			}
			return -1;
		}
	}
	
	protected PopupView popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		popup = new PopupView(this);
		AdBuddiz.getInstance().cacheAds(this); // this = current Activity
		
		try {
			// Finishing the previous screen keeps one BaseActivity alive; a failure is only
			// logged, and this screen still becomes the active one.
			if (activeActivity != null) {
				activeActivity.finish();
			}
		} catch(Exception e) {
			Log.w("BaseActivity", "Finish activity " + getClassName() + " fail, Exception=" + e);
		}
		activeActivity = this;
	}

	@Override
	protected void onDestroy() {
		// Only the timer from the latest scheduleVibrateX call is referenced, so only that one is
		// cancelled.
		if (vibrateTimer != null) {
			vibrateTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdBuddiz.getInstance().onStart(this);
	}

	private FacebookDialog.ShareDialogBuilder createShareDialogBuilder(String name, String description, String link, List<String> toProfiles) {
		return new FacebookDialog.ShareDialogBuilder(this)
		.setName(name)
		.setDescription(description)
		.setLink(link)
		.setFriends(toProfiles);
	}

	protected void showShareDialog(String name, String description, String link) {
		showShareDialog(name, description, link, null, null);
	}

	protected void showShareDialog(String name, String description, String link, String toProfile) {
		showShareDialog(name, description, link, toProfile, null);
	}

	protected void showShareDialog(final String name, String description, String link, String toProfile, final FacebookDialog.Callback callback) {
		try {
			// Holds one profile, or none when toProfile is null.
			List<String> toProfiles = new ArrayList<String>();
			if (toProfile != null) {
				toProfiles.add(toProfile);
			}

			// If the Facebook app can't present the dialog, a toast is shown and nothing is
			// shared.
			if (FacebookDialog.canPresentOpenGraphActionDialog(getApplicationContext(),
					FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG)) {
				FacebookDialog shareDialog = createShareDialogBuilder(name, description, link, toProfiles).build();
				final FacebookDialog.PendingCall pendingCall = shareDialog.present();

				// The callbacks forward to the caller's callback; on completion that happens only
				// after the reward request succeeds.
				FacebookDialog.handleActivityResult(this, pendingCall, pendingCall.getRequestCode(), 
						this.getIntent(), new FacebookDialog.Callback() {

					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						if (callback != null) {
							callback.onError(pendingCall, error, data);
						}
					}

					@Override
					public void onComplete(final FacebookDialog.PendingCall pendingCall, final Bundle data) {
						
						// Asks the server to credit the share reward, passing the product code,
						// the user id and the shared name as format arguments.
						String url = String.format(MindoUrls.getBuyProductUrl(), 
								"inbuy_justShared",
								"" + UserProfile.getInstance().getUserId(), 
								name);

						DataBaseManager.sendRequest(BaseActivity.this, url, new DataBaseManager.HasOnResponseHandler() {
							@Override
							public void onResponse(HttpResponse response) throws IllegalStateException, IOException {
								try {
									Toast.makeText(getApplicationContext(), "Thanks for sharing, you got free coins :)", Toast.LENGTH_SHORT).show();
									if (callback != null) {
										callback.onComplete(pendingCall, data);
									}
								} catch (Exception e) {
									Utils.showOKMsg(BaseActivity.this, "onIabPurchaseFinished", "DataBaseManager.post.onResponse, errorCode: " + e);
								}
							}
							@Override
							public void onResponseError(int errorCode) throws IllegalStateException, IOException {
								Log.w("URLPOST", "error posting to url, error code :" + errorCode);
								Utils.showOKMsg(BaseActivity.this, "onIabPurchaseFinished", "DataBaseManager.post.onResponseError, errorCode: " + errorCode);
							}
						});
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "To Share your achievements, you need to install the Facebook for Android application", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// The Facebook SDK reports a missing app with this exception message, so the text
			// match picks which toast to show.
			if (e.getMessage().contains("Unable to create Intent; this likely means the Facebook app is not installed.")) {
				Toast.makeText(getApplicationContext(), "To Share your achievements, you need to install the Facebook for Android application", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Facebook is not available right now, please try sharing again later", Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void showPopup(HasPopupDisplay view) {

		// The popup is the static screen size less 50 pixels each way, centred on the window's
		// root view.
		int padding = 50;

		try {		
			popup.setWidth(widthPixels - padding);
			popup.setHeight(heightPixels - padding);
			popup.setContent(view);
			popup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
			popup.show();
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {		
			popup.setWidth(widthPixels - padding);
			popup.setHeight(heightPixels - padding);
			popup.setContent(view);
			popup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
			popup.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Leaving any screen pauses the shared media player; an IllegalStateException from it
			// is ignored.
			stopAllMusic();
		} catch (IllegalStateException ex) {}
	}
	
	protected void startConcentrateMusic() {
		MediaPlayerManager.getInstance().playAlone(this, R.raw.concentrate, true);
	}
	
	protected void startGameMusic() {
		MediaPlayerManager.getInstance().playAlone(this, R.raw.start_game_sound, true);
	}
	
	protected void stopAllMusic(){
		MediaPlayerManager.getInstance().pause();
	}

	protected void playExtraTimeSound() {
		MediaPlayerManager.getInstance().play(this, R.raw.get_extra_time);
	}
	
	protected void playNewLevelSound() {
		MediaPlayerManager.getInstance().play(this, R.raw.new_level_reached);
	}
	
	protected void playWrongAnswerSound() {
		MediaPlayerManager.getInstance().play(this, R.raw.wrong_answer);
	}

	protected void playMonySound() {
		MediaPlayerManager.getInstance().playAlone(this, R.raw.mony_sound, false);
	}
	
	public synchronized int getLevelColorTransparant() { // color + transparency
		// Base colour 0x0c00ff plus 0x1f per level, and 0x40000000 adds an alpha byte of 0x40:
		// level 2 gives 0x400c013d. The sum carries across bytes, so at level 1 blue is already
		// 0x1e and green 0x01.
		return transparancy + startIntLevelColor + UserProfile.getInstance().getLevel()*0x1f;
	}
	
	public synchronized int getLevelColor() {
		return startIntLevelColor + UserProfile.getInstance().getLevel()*0x1f;
	}
	
	public synchronized void saveSettings(String key, String value) {
		try
		{
			// The whole file is read first because it is rewritten from scratch below.
			Map<String, String> settingsOld = readSettings();
			File dir = new File(getMindoRoot());
			try {dir.mkdirs();} catch(Exception e) {}
			File file = new File(dir, "settings.txt");
			file.createNewFile();
			// append false truncates the file, so every entry is written back; HashMap order means
			// the line order can change.
			FileOutputStream fOut = new FileOutputStream(file, false);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			
			Boolean isOldKey = false;
			// An existing key gets the new value in place, otherwise the pair is added at the end;
			// the value is trimmed, as readSettings trims.
			for(String currkey : settingsOld.keySet()) {
				if (currkey.equals(key)) {
					isOldKey = true;
					myOutWriter.append(currkey + "=" + value.trim() + "\n");
				} else {
					myOutWriter.append(currkey + "=" + settingsOld.get(currkey) + "\n");
				}
			}
			if (! isOldKey) {
				myOutWriter.append(key + "=" + value.trim() + "\n");
			}
			
			myOutWriter.close();
			fOut.close();
		}
		catch (Exception e)
		{}
	}
	
	private String getMindoRoot() {
		return getFilesDir() + "/mindo/"; 
	}

	public synchronized String getSettings(String key) {
		String value = null;
		try {
			Map<String,String> settingsOld = readSettings();
			// Null when the key is absent or the file can't be read.
			value = settingsOld.get(key);
		}
		catch (Exception e)
		{}
		return value;
	}
	
	private synchronized Map<String,String> readSettings() {
		Map<String,String> res = new HashMap<String,String>();
		try
		{			
			File myFile = new File(getMindoRoot() + "settings.txt");
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			
			for(String aDataRow = myReader.readLine(); aDataRow != null;
					aDataRow = myReader.readLine()) {
				// Splits at the first '=' only, so values may contain '='; lines without one are
				// skipped, a later duplicate key overwrites an earlier one, and a missing file
				// ends in the catch with an empty map.
				String[] splitted = aDataRow.split("=", 2);
				if (splitted.length == 2) {
					String key = splitted[0].trim();
					String value = splitted[1].trim();
					res.put(key, value);
				}
			}
			myReader.close();
		}
		catch (Exception e)
		{}
		return res;
	}

	protected void showAd() {
		try {
			AdBuddiz.getInstance().showAd();
		} catch (Exception e) {
			Log.w("BaseActivity", "showAd() Exception, e=" + e);
		}
	}
	
	@Override
	public void startActivity(final Intent intent) {
		try {
			// The real start and the nextIntent record happen only inside the guard, so a refused
			// start leaves nextIntent unchanged.
			startActivityOperator(intent, new HasActionStartActivity() {
				@Override
				public void start() {
					nextIntent = intent;
					BaseActivity.super.startActivity(intent);
					Log.w("startActivity", getClassName() + " starts Activity with intent:" + intent); 
				}
			});
		} catch (Exception e) {
			Log.w("startActivity", e);
		}
	}
	
	/**
	 * Intent of the start this screen made since its last onResume, or null.
	 */
	protected Intent nextIntent;

	/**
	 * Set by the first start after onResume; later starts are logged and dropped until onResume
	 * clears it.
	 */
	protected boolean isStartOtherActivityOperated = false;
	
	private synchronized void startActivityOperator(Intent intent, HasActionStartActivity func) {
		try {
			if (isStartOtherActivityOperated) {
				Log.w("startActivityOperator", "startActivityOperator returns without start, " + getClassName() + " starts Activity with intent:" + intent); 
			} else {
				isStartOtherActivityOperated = true;
				func.start(); 
			}
		} catch (Exception e) {
			Log.w(getClassName() + " startActivityOperator", e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing both reopens the guard each time the screen comes back to the front.
		nextIntent = null;
		isStartOtherActivityOperated = false;
	}
	
	private Timer vibrateTimer;

	protected void scheduleVibrateX(final View langSpinner, long delay, long intervalPeriod) {
		try {
			// A daemon Timer firing after delay and then every intervalPeriod milliseconds; each
			// tick hops to the UI thread because vibrateX works on a View.
			vibrateTimer = new Timer(true);
			vibrateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PortingUtil.vibrateX(langSpinner);
						}
					});
				}
			}, delay, intervalPeriod);
		} catch (Exception e) {
			Log.w("MainActivity", "vibrateX in timer e="+e);
		}
		
	}

}
