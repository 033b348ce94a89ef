/*
 * Shows a lock screen that counts down until the user may play again, and lets the user spend
 * credits on an extra life instead. onResume starts a java.util.Timer that ticks once a second; a
 * tick may post a notification and, once the countdown has run out, asks the server for the
 * profile and stops. Display updates are handed from the timer thread to the main thread through a
 * Handler. The minutes and seconds left are read from and written back to the UserProfile
 * singleton, so a later countdown starts from where this one stopped.
 */
package com.velsavia.mindo;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.velsavia.classes.DataBaseManager;
import com.velsavia.entities.PurchaseDefinitions;
import com.velsavia.entities.UserProfile;
import com.velsavia.utils.MindoUrls;
import com.velsavia.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

public class LocScreenActivity extends BaseActivity {
	private TextView lockTime;
	private Timer timer;
	/**
	 * Starts at the stored minutes minus one and drops below zero once the last minute's seconds
	 * wrap past zero.
	 */
	private int minCounter;
	private int secCounter;

	/**
	 * Built while the activity is constructed, so it is bound to the main thread's Looper and its
	 * posted runnables may touch views.
	 */
	private final Handler progressHandler = new Handler();
	/**
	 * Never reset in startTimer, so this activity instance posts the notification at most once,
	 * even across several resumes.
	 */
	private boolean notificationSent = false;
	/**
	 * Stays null below API 16, because prepareNotification only builds it from that level up.
	 */
	NotificationCompat.Builder mBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loc_screen);

		lockTime = (TextView) findViewById(R.id.locCountDown);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Called on each resume; startTimer cancels any earlier timer first, so only one
			// countdown runs.
			startTimer();
		} catch (Exception ex) {
			Log.w("LocScreenActivity", "onResume, Exception e= " + ex);
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loc_screen, menu);
		return true;
	}

	public void getExtraLifeOnClick(View v) {
		
		int creditsPerExtraLife = PurchaseDefinitions
				.getInstance().getCreditsPerExtraLife();
		

		// check if user has enough credits to buy extra life
		if (UserProfile.getInstance().getUserCredits() >= creditsPerExtraLife) {
			try {
				// Stopping the countdown here keeps later ticks from writing unlock time into
				// UserProfile or sending the profile request.
				timer.cancel();
			} catch (Exception ex) {
			}		

			v.setEnabled(false);
			
			// add and decrement lifes
			UserProfile.getInstance().addToLifes(1);
			UserProfile.getInstance().decCredits(creditsPerExtraLife);
			
			// call FB screen after we changed user profile
			Intent i = new Intent(LocScreenActivity.this, FacebookScreenActivity.class);
			
			v.setEnabled(true);
			startActivity(i);
						
			// update server about added life and used credits
			DataBaseManager.sendRequest(
					this,
					String.format(MindoUrls.getExtraLifeUrl(), "" + UserProfile.getInstance().getUserId()),
					new DataBaseManager.HasOnResponseHandler() {

						// On a server error the user is sent to MainActivity, and the local life
						// and credit changes are left in place.
						@Override
						public void onResponseError(int errorCode)
								throws IllegalStateException, IOException {
							try
							{
							Intent i = new Intent(LocScreenActivity.this, MainActivity.class);
							startActivity(i);
							Log.w("LocScreenActivity", "getExtraLifeOnClick().sendRequest().onResponseError, errorCode= " + errorCode );
							} catch (Exception e){}
						}

						@Override
						public void onResponse(HttpResponse response)
								throws IllegalStateException, IOException {
							try {
								InputStream is = response.getEntity().getContent();
								// The server's reply body is handed to UserProfile.setXml; any
								// failure is only logged.
								UserProfile.getInstance().setXml(is);
								} catch (Exception ex){
									Log.w("LocScreenActivity", "getExtraLifeOnClick().sendRequest().onResponse, Exception= " + ex );
								}
						}

					});
		} else {
			// navigate to buy coins screen
			Intent i = new Intent(LocScreenActivity.this, BuyCoinsActivity.class);
			// The explanation text travels to BuyCoinsActivity under this extra key.
			i.putExtra("com.velsavia.mindo.isBuyMessage", "Sorry, you have not enough coins to buy new life, choose your coins pack to get enough coins");
			v.setEnabled(true);
			
			startActivity(i);
		}
	}

	private synchronized void startTimer() {
		try {
			timer.cancel();
		} catch (Exception ex) {
		}
		timer = new Timer(); // At this line a new Thread will be created
		// Example: with 3 minutes and 20 seconds stored, the counters start at 2 and 20, and the
		// first tick, which runs at once, shows 02:19.
		minCounter = UserProfile.getInstance().getMinutesToUnlock() - 1;
		secCounter = UserProfile.getInstance().getSecondsToUnlock();

		prepareNotification();

		// Delay 0 and period 1000 ms; run executes on the timer's own thread, not the main thread.
		timer.schedule(new TimerTask() {
			public void run() {
				try
				{
				// Posts the notification once, when the last minute is reached. notificationSent
				// stops repeats, and id 1 means the same notification is replaced. Below API 16
				// no notification was built, and the countdown goes on without one.
				if (minCounter < 1 && !notificationSent && mBuilder != null) {		
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(1, mBuilder.build());

					notificationSent = true;
				}

				// Countdown over: fetch the profile, make sure there is at least one life, then
				// open MainActivity. The cancel below stops this task right after the request is
				// sent, without waiting for the reply.
				if (minCounter < 0) {

					DataBaseManager.sendRequest(
							LocScreenActivity.this,
							String.format(MindoUrls.getProfileUrl(), "" + UserProfile.getInstance().getUserId()),
							new DataBaseManager.HasOnResponseHandler() {

								@Override
								public void onResponse(HttpResponse response)
										throws IllegalStateException,
										IOException {
									InputStream is = response.getEntity()
											.getContent();
									UserProfile.getInstance().setXml(is);

									// make sure the user has at least one life
									if (UserProfile.getInstance().getLifes() <= 0)
										UserProfile.getInstance().setLifes(1);
									
									Intent i = new Intent(LocScreenActivity.this, MainActivity.class);
									startActivity(i);
								}

								@Override
								public void onResponseError(int errorCode)
										throws IllegalStateException,
										IOException {
									Log.w("URLPOST",
											"error posting to url, error code :"
													+ errorCode);
								}
							});
					cancel();
				}
				// Runs on every tick, including the one that cancels the task.
				setProgressBtn();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}, 0, 1000);
	}

	/**
	 * The countdown step is posted to the main thread because it updates lockTime.
	 */
	private synchronized void setProgressBtn() {
		progressHandler.post(new Runnable() {
			public void run() {
				setProgressBtnAux();
			}
		});
	}

	/**
	 * Counts down one second and writes it back to UserProfile, so a later startTimer continues
	 * from the same point. After 0 seconds come 59 and a minute is taken off; the minutes are
	 * stored one higher, as startTimer takes one off them.
	 */
	private synchronized void setProgressBtnAux() {
		// Example: at 2 minutes and 0 seconds, seconds become 59, minutes 1, and 2 is stored, so a
		// later startTimer starts again from 1 and 59.
		secCounter--;
		if (secCounter < 0) {
			secCounter = 59;
			minCounter--;
			UserProfile.getInstance().setMinutesToUnlock(minCounter + 1);
		}
		UserProfile.getInstance().setSecondsToUnlock(secCounter);

		if (minCounter >= 0) {
			lockTime.setText(Utils.getTwoDigits(minCounter)
					+ ":" + Utils.getTwoDigits(secCounter));
		} else {
			// Shown while the profile request started by the timer is still pending.
			lockTime.setText("Please Wait..");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each time this screen stops, MainActivity is started.
		Intent i = new Intent(LocScreenActivity.this, MainActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back cancels the countdown and opens MainActivity; returning true consumes the key, and
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
			Intent i = new Intent(LocScreenActivity.this, MainActivity.class);
			startActivity(i);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@SuppressLint("NewApi")
	private void prepareNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Mindo is waiting for you")
					.setContentText(
							"Mindo is ready to continue, let's get back to the challenge");

			Intent resultIntent = new Intent(this, FacebookScreenActivity.class);

			// The back stack is built from FacebookScreenActivity's declared parent activities, so
			// leaving the screen opened from the notification goes back through them.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			stackBuilder.addParentStack(FacebookScreenActivity.class);

			stackBuilder.addNextIntent(resultIntent);
			// FLAG_UPDATE_CURRENT keeps a matching PendingIntent and replaces its extras instead
			// of making a new one.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);
		}
	}

	@Override
	public String getClassName() {
		// Gives the full name of the runtime class.
		return this.getClass().getName();
	}
}
