/*
 * Shows the outcome of one answered quiz, received under QuestionActivity.quizDataParam: it
 * animates credits and level, marks the answer right or wrong and updates the shared UserProfile.
 * A right answer adds the quiz's credits, may raise the level and schedule a share prompt, and may
 * open a popup for a friend just overtaken; a wrong answer costs one life. The answer is then
 * posted to the server, and the buttons stay disabled until that request answers, after which the
 * profile is reloaded from the reply and any disclaimer is shown. The buttons lead to the next
 * question, a paid another chance or a share dialog.
 */
package com.velsavia.mindo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.classes.DataBaseManager;
import com.velsavia.entities.FriendProfile;
import com.velsavia.entities.PurchaseDefinitions;
import com.velsavia.entities.QuizData;
import com.velsavia.entities.UserProfile;
import com.velsavia.interfaces.HasPopupDisplay;
import com.velsavia.ui.BeatLayout;
import com.velsavia.ui.NumberAnimator;
import com.velsavia.utils.MindoUrls;
import com.velsavia.viewHolders.HeaderAndScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

public class ShowScoreActivity extends BaseActivity
{

	/**
	 * Read from the intent in onCreate; every later method relies on it being set.
	 */
	private QuizData currQuizData;

	private NumberAnimator scoreAnimator;
	private NumberAnimator levelAnimator;

	private ImageView continueBtnShowScore;
	private ImageView anotherChanceBtnShowScore;
	private ImageView wrongWriteImage;
	private ImageView shareBtn;

	/**
	 * Created only when a new level is reached; Back cancels it, ignoring the exception when it
	 * was never created.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_score);
		continueBtnShowScore = (ImageView) findViewById(R.id.continueBtnShowScore);
		anotherChanceBtnShowScore = (ImageView) findViewById(R.id.anotherChanceBtnShowScore);
		shareBtn = (ImageView) findViewById(R.id.shareBtn);
		currQuizData = (QuizData) getIntent().getExtras().get(QuestionActivity.quizDataParam);

		scoreAnimator = new NumberAnimator(this, 4);
		levelAnimator = new NumberAnimator(this, 1);

		((RelativeLayout) findViewById(R.id.levelLayout)).addView(levelAnimator);
		((RelativeLayout) findViewById(R.id.scoreLayout)).addView(scoreAnimator);

		wrongWriteImage = (ImageView) findViewById(R.id.wrongWriteImage);
		setScore();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		stopAllMusic();
	}

	/**
	 * Opens a popup only when the quiz has a non-null, non-empty disclaimer; its body is half of
	 * heightPixels tall.
	 */
	private void showDisclaimer()
	{
		if (currQuizData.disclaimer != null && !"".equals(currQuizData.disclaimer))
		{
			HasPopupDisplay content = new HasPopupDisplay()
			{
				@Override
				public View getPopupView(Context context)
				{
					HeaderAndScrollView body = new HeaderAndScrollView(context);
					body.setHeaderText("Mindo");
					TextView textView = new TextView(getApplicationContext());
					textView.setText(currQuizData.disclaimer);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					body.setBody(textView);
					body.setBodyHight(heightPixels / 2);
					return body;
				}
			};
			showPopup(content);
		}

	}

	/**
	 * Buttons are locked first and unlocked only in the response handlers below, so the user
	 * cannot move on before the answer has been posted.
	 */
	private void setScore()
	{
		setLockButtons(true);
		// Both animators start from the stored values; on a right answer the reward is then added
		// to the score animation.
		scoreAnimator.setNumber(UserProfile.getInstance().getUserCredits());
		levelAnimator.setNumber(UserProfile.getInstance().getLevel());
		if (currQuizData.getUserAnswer().isCorrect)
		{
			scoreAnimator.addToNumber(currQuizData.creditForRightAnswer);
			wrongWriteImage.setImageResource(R.drawable.right_answer);
			wrongWriteImageAnimate();
			if (currQuizData.isNewLevelOnRightAnswer)
			{
				UserProfile.getInstance().addToLevel(1);
				levelAnimator.setNumber(UserProfile.getInstance().getLevel());
				newLevelReached();
				final String title = "Wohoo, i just reached " + UserProfile.getInstance().getLevel()
						+ " Level in Mindo...";
				final String description = "You must see my statistcs, i have " + UserProfile.getInstance().getWins()
						+ " and answering speed " + UserProfile.getInstance().getAvgAnswerTime() + " "
						+ UserProfile.getInstance().getAvgAnswerTimeUnit();
				timer = new Timer();
				// The share dialog opens 1.5 s later, on the Timer's own thread. Back cancels it.
				timer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						showShareDialog(title, description, MindoUrls.getFbAppLink());
					}
				}, 1500);
			}
			playMonySound();
			showFriendUBeat();
		} else
		{
			// A wrong answer costs one life; continueBtnShowScoreOnClick later decides by the
			// lives left.
			UserProfile.getInstance().addToLifes(-1);
			wrongWriteImage.setImageResource(R.drawable.cancel);
			wrongWriteImageAnimate();

			playWrongAnswerSound();
		}
		// The last URL argument is displayAnswersTime minus userAnswerTime as text, for example 10
		// and 4 send "6".
		DataBaseManager.sendRequest(
				this,
				String.format(MindoUrls.getPostAnswerUrl(), UserProfile.getInstance().getUserId(),
						currQuizData.questionId, currQuizData.getUserAnswer().id,
						((currQuizData.displayAnswersTime - currQuizData.userAnswerTime) + "")),
				new DataBaseManager.HasOnResponseHandler()
				{

					@Override
					public void onResponse(HttpResponse response) throws IllegalStateException, IOException
					{
						// The reply body is handed to UserProfile.setXml before the buttons
						// unlock, so the next screen works with the server's values.
						InputStream in = response.getEntity().getContent();
						UserProfile.getInstance().setXml(in);
						setLockButtons(false);
						showDisclaimer();
					}

					@Override
					public void onResponseError(int errorCode) throws IllegalStateException, IOException
					{
						Log.w("URLPOST", "error posting to url, error code :" + errorCode);
						setLockButtons(false);
					}

				});

	}

	/**
	 * Adds the reward credits and one win to the local profile, then picks the first member friend
	 * whose wins equal the user's wins before this answer, since myWins <= friendWins < myWins + 1
	 * holds only for friendWins == myWins; with 7 wins, a friend at 7 is just overtaken. At most
	 * one popup opens, one second later. Nothing happens when another activity is being started or
	 * the friend list is null, and exceptions are ignored.
	 */
	private void showFriendUBeat()
	{
		try
		{
			if (isStartOtherActivityOperated || friendsDetailsList == null)
			{
				return;
			}
			int myCredits = UserProfile.getInstance().getUserCredits();
			int myWins = UserProfile.getInstance().getWins();
			UserProfile.getInstance().setUserCredits(myCredits + currQuizData.creditForRightAnswer);
			UserProfile.getInstance().setWins(myWins + 1);
			for (final FriendProfile friend : friendsDetailsList)
			{
				int friendWins = friend.getWins();
				if (friend.isMindoMember() && myWins <= friendWins && (myWins + 1) > friendWins)
				{
					// A Handler made here posts to the looper of the calling thread, which is the
					// main thread when called from onCreate.
					new Handler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							openBeatFriendPopup(friend);
						}
					}, 1000);
					break;
				}
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * The popup shows the beaten friend and its click opens a share dialog that also passes the
	 * friend's unique id; if building the layout throws, null is returned as the popup view.
	 */
	private void openBeatFriendPopup(final FriendProfile friend)
	{
		HasPopupDisplay content = new HasPopupDisplay()
		{
			@Override
			public View getPopupView(Context context)
			{
				BeatLayout layout = null;
				try
				{
					layout = new BeatLayout(ShowScoreActivity.this, friend, new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							String title = friend.getUserName() + " is right behind me :)";
							String text = "I just got " + UserProfile.getInstance().getWins() + " wins and Beated "
									+ friend.getUserName();
							showShareDialog(title, text, MindoUrls.getFbAppLink(), friend.getUniqueId());
						}
					});
				} catch (Exception e)
				{
					Log.w("SoeScore.getBody", e);
				}
				return layout;
			}
		};
		showPopup(content);
	}

	/**
	 * Fades the right or wrong icon from transparent to opaque over one second.
	 */
	private void wrongWriteImageAnimate()
	{
		final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(1000);
		wrongWriteImage.setVisibility(RelativeLayout.VISIBLE);
		wrongWriteImage.setAnimation(anim);
		anim.start();
	}

	/**
	 * Goes through runOnUiThread so it can be called from any thread, including the request
	 * callbacks.
	 */
	private void setLockButtons(final boolean lock)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				continueBtnShowScore.setEnabled(!lock);
				anotherChanceBtnShowScore.setEnabled(!lock);
				shareBtn.setEnabled(!lock);
			}
		});
	}

	/**
	 * Another question while lives remain, otherwise LocScreenActivity.
	 */
	public void continueBtnShowScoreOnClick(View view)
	{
		if (UserProfile.getInstance().getLifes() > 0)
		{
			Intent intent = new Intent(ShowScoreActivity.this, QuestionActivity.class);
			startActivity(intent);
		} else
		{
			Intent intent = new Intent(ShowScoreActivity.this, LocScreenActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Charges the another-chance price and reopens QuestionActivity with the isAnotherChance
	 * extra, which makes it show the same quiz again instead of fetching one; the server is told
	 * and the profile is reloaded from its reply. Without enough credits the coin shop opens with
	 * an explanatory message.
	 */
	public void anotherChanceBtnShowScoreOnClick(View view)
	{
		int creditsPerAnotherChance = PurchaseDefinitions.getInstance().getCreditsPerAnotherChance();
		if (UserProfile.getInstance().getUserCredits() >= creditsPerAnotherChance)
		{
			view.setEnabled(false);
			UserProfile.getInstance().decCredits(creditsPerAnotherChance);
			Intent intent = new Intent(ShowScoreActivity.this, QuestionActivity.class);
			intent.putExtra("com.velsavia.mindo.isAnotherChance", Boolean.TRUE);
			view.setEnabled(true);
			startActivity(intent);
			DataBaseManager.sendRequest(this,
					String.format(MindoUrls.getAnotherChanceUrl(), UserProfile.getInstance().getUserId()),
					new DataBaseManager.HasOnResponseHandler()
					{

						@Override
						public void onResponseError(int errorCode) throws IllegalStateException, IOException
						{
							Log.w("ShowScoreActivity", "anotherChanceBtnShowScoreOnClick.onResponseError, errorCode= "
									+ errorCode);
						}

						@Override
						public void onResponse(HttpResponse response) throws IllegalStateException, IOException
						{
							try
							{
								InputStream in = response.getEntity().getContent();
								UserProfile.getInstance().setXml(in);
							} catch (Exception e)
							{
								Log.w("ShowScoreActivity", "anotherChanceBtnShowScoreOnClick.onResponse, Exception="
										+ e);
							}

						}
					});
		} else
		{
			Intent intent = new Intent(ShowScoreActivity.this, BuyCoinsActivity.class);
			intent.putExtra("com.velsavia.mindo.isBuyMessage",
					"Sorry, you have not enough coins to get another chance, choose your coins pack to get enough coins");
			view.setEnabled(true);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_score, menu);
		return true;
	}

	/**
	 * Back cancels a pending share prompt and opens FacebookScreenActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			try
			{
				timer.cancel();
			} catch (Exception e)
			{
			}

			Intent intent = new Intent(ShowScoreActivity.this, FacebookScreenActivity.class);
			startActivity(intent);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * The share title names the coin count, or the level when the profile reports a new level
	 * reached.
	 */
	public void postStatusUpdate(View view)
	{
		String title = "Wohoo, i got " + UserProfile.getInstance().getUserCredits() + " coins... ";
		String description = "You must see my statistcs, i have " + UserProfile.getInstance().getWins()
				+ " and answering speed " + UserProfile.getInstance().getAvgAnswerTime() + " "
				+ UserProfile.getInstance().getAvgAnswerTimeUnit();
		if (UserProfile.getInstance().newLevelReached())
		{
			title = "Wohoo, I reached Level " + UserProfile.getInstance().getLevel() + " ...";
		}
		showShareDialog(title, description, MindoUrls.getFbAppLink());
	}

	private void newLevelReached()
	{
		playNewLevelSound();
	}

	@Override
	public String getClassName()
	{
		return getClass().getName();
	}
}
