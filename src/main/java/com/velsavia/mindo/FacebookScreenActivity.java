/*
 * Runs the post-login home screen: it shows a loading web page, fetches the user's Facebook
 * friends through the Graph "me/friends" path, sends their ids to the game server, and parses the
 * XML reply into the shared friendsDetailsList. updateUI then swaps in the real layout, with the
 * user's own panel and one row per friend. Registered friends show credits and wins, and the
 * others get an invite button that opens a Facebook requests dialog once publish_actions is
 * granted. Button handlers route to the question, shop and tournament screens, and lifecycle calls
 * are forwarded to the UiLifecycleHelper.
 */
package com.velsavia.mindo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;
import com.velsavia.classes.DataBaseManager;
import com.velsavia.classes.DownloadAsyncResponse;
import com.velsavia.classes.QuestionsManager;
import com.velsavia.entities.FriendProfile;
import com.velsavia.entities.UserProfile;
import com.velsavia.ui.FriendsDetailsView;
import com.velsavia.ui.UserDetailsView;
import com.velsavia.utils.FriendsXmlParser;
import com.velsavia.utils.MindoUrls;
import com.velsavia.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FacebookScreenActivity extends BaseActivity
		implements DownloadAsyncResponse {
	/**
	 * Static, so the count is shared by every instance in the process; onResume shows an ad on the
	 * 1st, 21st, 41st and later resumes.
	 */
	private static int adshow = 0;
	
	private UiLifecycleHelper uiHelper;
	private final Handler resetBeforStartGameHandler = new Handler();
	/**
	 * Passed to UiLifecycleHelper so it can track the session, but session changes trigger no
	 * action here.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is only logged, so the screen can stay on the loading page with
		// no friends list.
		try {
			super.onCreate(savedInstanceState);

			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);

			setContentView(R.layout.activity_facebook_screen_loading);

			// The loading page stays visible until updateUI replaces the content view after both
			// network replies arrive.
			WebView webView = (WebView) findViewById(R.id.webView1);
			webView.loadUrl(MindoUrls.getLoadingUrl());

			// Starts the asynchronous chain Graph request, then server status request, then
			// updateUI.
			requestMyAppFacebookFriends(Session.getActiveSession());
		} catch (Exception ex) {
			Log.w("FacebookScreenActivity.onCreate", ex);
		}

		Session.getActiveSession().addCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		startGameMusic();
		uiHelper.onResume();
		
		QuestionsManager.getInstance().init();
		
		// Post-increment: the test sees the old value, so 0 % 20 == 0 shows an ad on the first
		// resume, and 20 % 20 == 0 shows one on the 21st.
		if (adshow++ % 20 == 0){
			// The Timer delays the ad by 1500 ms and cancels itself after its single run, so its
			// thread does not linger.
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					showAd();
					t.cancel();
				}
			}, 1500);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	/**
	 * Disables the button until the cache answers, so repeated taps do not register several
	 * handlers. When the cache reports a size, an empty cache shows a message and returns to
	 * MainActivity. Otherwise the player goes to QuestionActivity if they have lives left, or to
	 * LocScreenActivity if not.
	 */
	public void startGameOnClick(final View view) {
		try {
			view.setEnabled(false);
			// check for cache
			QuestionsManager.addCacheHandler(new QuestionsManager.HasCacheHandler() {
				@Override
				public void onCacheGrowTo(int cacheSize) {
					try {
						if (cacheSize == 0) {
							Log.w("FacebookScreenActivity.startGameOnClick",
									"Cach empty !!!");
							Utils.showOKMsg(FacebookScreenActivity.this,
									"Ooh !!",
									"The server is loading new images, take a rest and come back later.",new Utils.OnShowMessageOk() {
										@Override
										public void exec() {
											Intent i = new Intent(
													FacebookScreenActivity.this,
													MainActivity.class);
											startActivity(i);			
										}
									});	
							
							// This path leaves the button disabled, because resetBeforStartGame is
							// skipped.
							return;
						}

						Intent i;
						if (UserProfile.getInstance().getLifes() > 0){
							i = new Intent(FacebookScreenActivity.this,
									QuestionActivity.class);
						} else {
							i = new Intent(FacebookScreenActivity.this,
									LocScreenActivity.class);
						}
						
						startActivity(i);
						// Runs after startActivity, so the button is enabled again once the player
						// comes back to this screen.
						resetBeforStartGame(view);
					} catch (Exception ex) {
						Log.w("FacebookScreenActivity.startGameOnClick.onCacheGrowTo",
								ex);
						return;
					}
				}
			});

		} catch (Exception ex) {
			Log.w("FacebookScreenActivity.startGameOnClick", ex);
			onException(ex);
		}
	}

	/**
	 * Posts through a Handler created with the activity on the main thread, so setEnabled runs on
	 * the UI thread even if the cache callback arrives on another thread.
	 */
	private void resetBeforStartGame(final View view) {
		try {
			resetBeforStartGameHandler.post(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(true);
				}
			});
		} catch (Exception ex) {
			Log.w("FacebookScreenActivity.resetBeforStartGame", ex);
			onException(ex);
		}
	}

	/**
	 * Ignores the bitmap and uses the download's completion only as a trigger to rebuild the
	 * friends list.
	 */
	@Override
	public void processFinish(Bitmap output) {
		try {
			requestMyAppFacebookFriends(Session.getActiveSession());
		} catch (Exception ex) {
			Log.w("FacebookScreenActivity.processFinish", ex);
			onException(ex);
		}
	}

	public void gotoShop(View view) {
		try {

			Intent i = new Intent(this, BuyCoinsActivity.class);
			startActivity(i);

		} catch (Exception ex) {
			Log.w("FacebookScreenActivity.gotoShop", ex);
			ex.printStackTrace();
			onException(ex);
		}
	}

	/**
	 * Builds a Graph request for "me/friends" limited to the id, name and picture fields. HashSet
	 * order is unspecified, so the joined "fields" value may list them in any order. On failure it
	 * routes to MainActivity and returns null.
	 */
	private Request createRequest(Session session) {
		Request request = null;
		try {

			// request the user's friends with id, name and picture
			request = Request.newGraphPathRequest(session, "me/friends", null);
			Set<String> fields = new HashSet<String>();
			String[] requiredFields = new String[] { "id", "name", "picture" };
			fields.addAll(Arrays.asList(requiredFields));

			Bundle parameters = request.getParameters();
			parameters.putString("fields", TextUtils.join(",", fields));
			request.setParameters(parameters);

		} catch (Exception ex) {
			ex.printStackTrace();
			onException(ex);
			request = null;
		}
		return request;
	}

	private void requestMyAppFacebookFriends(Session session) {

		try {

			// Cleared first so that repeated calls from onCreate and processFinish do not append
			// duplicate rows.
			friendsDetailsList.clear();

			Request friendsRequest = createRequest(session);
			friendsRequest.setCallback(new Request.Callback() {
				@Override
				public void onCompleted(Response response) {

					// ask the server for the status of the user's friends
					List<GraphUser> friends = getResults(response);
					if (friends != null) {

						List<String> friendsIdsList = new ArrayList<String>();
						for (GraphUser user : friends) {
							friendsIdsList.add(user.getId());
						}

						List<NameValuePair> params = new ArrayList<NameValuePair>(
								1);
						// List.toString gives "[11, 22]", and stripping spaces sends the server
						// "[11,22]".
						params.add(new BasicNameValuePair("usersUniqueIds",
								friendsIdsList.toString().replace(" ", "")));
						DataBaseManager.sendRequest(
								FacebookScreenActivity.this,
								MindoUrls.getUsersStatusByUniqueIdUrl(),
								params,
								new DataBaseManager.HasOnResponseHandler() {

									@Override
									public void onResponseError(int errorCode)
											throws IllegalStateException,
											IOException {
										onException(new Exception("FacebookActivity DataBaseManager.sendRequest, onResponseError errorCode="
												+ errorCode));
									}

									@Override
									public void onResponse(
											HttpResponse response)
											throws IllegalStateException,
											IOException {

										if (response != null) {

											FriendsXmlParser friendsXmlParser = new FriendsXmlParser();

											Set<String> addedIdsSet = new HashSet<String>();
											InputStream in = response
													.getEntity()
													.getContent();
											friendsXmlParser.setXml(in);
											for (FriendProfile frnd : friendsXmlParser
													.getFriendsList()) {

												// Keeps only the server records whose id is one of
												// this user's friends.
												if (friendsIdsList
														.contains(frnd
																.getUniqueId())) {

													// Checked before adding, so registered friends stop
													// at 16: at size 15 one more is added, and at size
													// 16 the loop breaks.
													if (friendsDetailsList
															.size() > 15) {
														break;
													}

													ProfilePictureView profilePictureView = new ProfilePictureView(
															FacebookScreenActivity.this);
													profilePictureView
															.setProfileId(frnd
																	.getUniqueId());
													// Records the registered ids so the second loop
													// skips those friends.
													addedIdsSet
															.add(frnd
																	.getUniqueId());
													frnd.setImage(profilePictureView);
													friendsDetailsList
															.add(frnd);
												}
											}

											// add the friends that are not
											// registered, the first one
											// at the top of the list
											int i = 0;
											// Adds friends the server did not return, meaning
											// those not registered.
											for (GraphUser user : friends) {
												if (addedIdsSet
														.contains(user
																.getId())) {
													continue;
												}
												// The i > 0 term lets the first non-member in even
												// when the list is already full, so the list can
												// reach 17 entries.
												if (friendsDetailsList
														.size() > 15
														&& i > 0) {
													break;
												}

												// get random friend
												if (i == 0) {
													// Picks an index in 0..size-1. For 5 friends,
													// random*4 is rounded, so the end indexes 0 and 4
													// are half as likely as the others.
													int randoIdx = (int) Math
															.round(Math
																	.random()
																	* (friends
																			.size() - 1));
													// At i == 0 every earlier friend was registered and
													// is in addedIdsSet, so a swap only happens with
													// this position or a later one. The displaced friend
													// is therefore still visited later in the loop.
													if (randoIdx < friends
															.size() && !addedIdsSet.contains(friends.get(randoIdx).getId())) {
														// swap, so the friend it replaces is listed later
														user = friends
																.set(randoIdx, user);
													}
												}
												ProfilePictureView profilePictureView = new ProfilePictureView(
														FacebookScreenActivity.this);
												profilePictureView
														.setProfileId(user
																.getId());
												FriendProfile frnd = new FriendProfile();
												frnd.setImage(profilePictureView);
												frnd.setName(user.getName());
												i++;
												// The first non-member, usually the random pick,
												// goes to index 0 so it appears at the top of the
												// list.
												if (i == 1) {
													friendsDetailsList.add(
															0, frnd);
												} else {
													friendsDetailsList
															.add(frnd);
												}

											}

											// update the UI
											updateUI();

										}
									}
								});
					}
				}
			});
			friendsRequest.executeAsync();
		} catch (Exception ex) {
			Log.w("mindo", ex);
			onException(ex);
		}
	}

	/**
	 * Converts the Graph response into GraphUser objects. Any failure, such as a missing graph
	 * object, sends the user to MainActivity and returns null.
	 */
	private List<GraphUser> getResults(Response response) {
		List<GraphUser> friends = null;
		try {
			GraphMultiResult multiResult = response
					.getGraphObjectAs(GraphMultiResult.class);
			GraphObjectList<GraphObject> data = multiResult.getData();
			friends = data.castToListOf(GraphUser.class);
		} catch (Exception ex) {

			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		}
		return friends;
	}

	/**
	 * One listener shared by every non-member row; each tap opens the invite dialog.
	 */
	FriendsDetailsView.onInviteClick onClick = new FriendsDetailsView.onInviteClick() {

		@Override
		public void onClick(View convertView) {
			startFriendPicker();
		}
	};

	/**
	 * Called from the network callback, so all view work is posted to the UI thread.
	 */
	private void updateUI() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Replaces the loading layout; everything below must find views in the new
					// layout.
					setContentView(R.layout.activity_facebook_screen);

					// set the profile details
					RelativeLayout userImageLayout = (RelativeLayout) findViewById(R.id.userImageLayout);
					ViewGroup.LayoutParams params = userImageLayout
							.getLayoutParams();
					// The user panel takes 27% of the screen height; with heightPixels 1920 this
					// is (int) 518.4 = 518.
					params.height = (int) (0.27 * heightPixels);

					UserDetailsView userDetailsView = new UserDetailsView(
							FacebookScreenActivity.this);
					userDetailsView.setDetails(UserProfile.getInstance());

					ProfilePictureView profilePictureView = new ProfilePictureView(
							FacebookScreenActivity.this);
					profilePictureView.setProfileId(UserProfile.getInstance()
							.getUniqueId());
					userDetailsView.setImage(profilePictureView);
					userDetailsView.setLifes(UserProfile.getInstance()
							.getLifes());

					// set the views on the userImageLayout
					userImageLayout.addView(userDetailsView);

					// fill the friends list
					LinearLayout friendsListLayout = (LinearLayout) findViewById(R.id.FriendsList);

					// Rows appear in list order, so the randomly chosen non-member placed at index
					// 0 is shown first.
					for (FriendProfile frnd : friendsDetailsList) {
						FriendsDetailsView pannelForFriendInRank = new FriendsDetailsView(
								FacebookScreenActivity.this);
						pannelForFriendInRank.setImage(frnd.getImage());
						pannelForFriendInRank.setName(frnd.getUserName());
						if (frnd.isMindoMember()) {
							pannelForFriendInRank.setIsMember(true);
							pannelForFriendInRank.setCredits(frnd
									.getUserCredits()
									+ "");

							// Shows the level as wins over games played, for example "7/12".
							pannelForFriendInRank.setLevel(frnd.getWins() + "/"
									+ frnd.getGamesPlayed());
						} else {
							pannelForFriendInRank.setIsMember(false);
							pannelForFriendInRank.setOnInviteClick(onClick);
						}

						friendsListLayout.addView(pannelForFriendInRank);
					}

				} catch (Exception ex) {
					Log.w("mindo", ex);
					onException(ex);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void friendPicker(View view) {
		startFriendPicker();
	}

	/**
	 * Reopens the cached session first, then checks for publish_actions. Without it, the code asks
	 * for the permission instead of showing the dialog, and the user has to tap again after
	 * granting it.
	 */
	public void startFriendPicker() {
		Session.openActiveSessionFromCache(this);

		List<String> permissions;
		permissions = Session.getActiveSession().getPermissions();
		if (permissions.contains("publish_actions")) {

			Bundle params = new Bundle();
			params.putString("title", "Mindo - Challenge your mind");
			params.putString("message",
					"Join me and challenge your mind with Mindo");
			// "app_non_users" limits the dialog to friends who do not use the app.
			params.putString("filters", "app_non_users");
			params.putString("app_id", getString(R.string.app_id));

			try {
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
						this, Session.getActiveSession(), params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								if (error != null) {
									if (error instanceof FacebookOperationCanceledException) {
										Toast.makeText(
												getApplicationContext(),
												"Request cancelled",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Network Error",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									// A completed dialog without a "request" id is treated the
									// same as a cancel.
									final String requestId = values
											.getString("request");
									if (requestId != null) {
										Toast.makeText(
												getApplicationContext(),
												"Request sent",
												Toast.LENGTH_SHORT).show();
										// report the share to the server
										String url = String
												.format(MindoUrls
														.getBuyProductUrl(),
														"inbuy_justShared",
														UserProfile
																.getInstance()
																.getUserId()
																+ "", "123");
										// Reports the share to the server with the literal values
										// shown. The reply's XML updates UserProfile, and this
										// activity is then started again so the screen reflects
										// the new values.
										DataBaseManager
												.sendRequest(
														FacebookScreenActivity.this,
														url,
														new DataBaseManager.HasOnResponseHandler() {
															@Override
															public void onResponse(
																	HttpResponse response)
																	throws IllegalStateException,
																	IOException {
																if (response != null) {
																	try {
																		InputStream in = response
																				.getEntity()
																				.getContent();
																		UserProfile
																				.getInstance()
																				.setXml(in);

																		Intent i = new Intent(
																				FacebookScreenActivity.this,
																				FacebookScreenActivity.class);
																		FacebookScreenActivity.this
																				.startActivity(i);
																	} catch (Exception e) {
																		Utils.showOKMsg(
																				FacebookScreenActivity.this,
																				"onIabPurchaseFinished",
																				"DataBaseManager.post.onResponse, errorCode: "
																						+ e);
																	}
																}
															}

															@Override
															public void onResponseError(
																	int errorCode)
																	throws IllegalStateException,
																	IOException {
																Log.w("URLPOST",
																		"error posting to url, error code :"
																				+ errorCode);
																Utils.showOKMsg(
																		FacebookScreenActivity.this,
																		"onIabPurchaseFinished",
																		"DataBaseManager.post.onResponseError, errorCode: "
																				+ errorCode);
															}
														});

										
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Request cancelled",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}).build();
				requestsDialog.show();
			} catch (Exception e) {
				// Errors while building or showing the dialog are only printed, so the user sees
				// nothing.
				System.out.print(e.getMessage());
			}
		} else {
			askForPermissions();
		}
	}

	/**
	 * The permission result arrives through onActivityResult, which passes it to uiHelper.
	 */
	public void askForPermissions() {
		Session.openActiveSessionFromCache(this);

		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
				this, Arrays.asList("publish_actions"))
				.setDefaultAudience(SessionDefaultAudience.FRIENDS);
		Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
	}

	/**
	 * Reopens the invite flow on any session change, whatever the state or exception.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		startFriendPicker();
	}

	/**
	 * Central error path: the user is sent back to MainActivity without a transition animation,
	 * and the exception is logged.
	 */
	private void onException(Exception ex) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		Log.w("FacebookScreen", ex);
	}

	/**
	 * Exceptions are swallowed, so a failed launch leaves the user on this screen with no message.
	 */
	public void startTornierOnClick(View v) {
		try {
			Intent i = new Intent(this, ChooseTornierActivity.class);
			startActivity(i);

		} catch (Exception e) {

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens MainActivity instead of finishing this activity; returning true consumes the
		// key so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	
			Intent i = new Intent(FacebookScreenActivity.this,
					MainActivity.class);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Uses the runtime class, so a subclass would report its own name.
	 */
	@Override
	public String getClassName() {
		return this.getClass().getName();
	}
	
	
}
