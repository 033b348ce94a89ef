/*
 * Shows one quiz image for a limited time, counts that time down on screen, and opens
 * AnswerActivity with the quiz data when time runs out or the user taps to continue. Each onResume
 * redraws lives and level, starts music and loads the next quiz from QuestionsManager, or keeps
 * the current one when launched for another chance, then starts a Timer. The Timer thread changes
 * no view itself; it posts each display update through progressHandler, which was created with the
 * activity. The current quiz sits in a static field, so it outlives one activity instance and can
 * be shown again.
 */
package com.velsavia.mindo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.classes.DataBaseManager;
import com.velsavia.classes.QuestionsManager;
import com.velsavia.entities.PurchaseDefinitions;
import com.velsavia.entities.Quiz;
import com.velsavia.entities.UserProfile;
import com.velsavia.utils.Constants;
import com.velsavia.utils.MindoUrls;
import com.velsavia.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class QuestionActivity extends BaseActivity
{

	/**
	 * Intent extra key under which the quiz data is passed to AnswerActivity; ShowScoreActivity
	 * reads its extras under the same key.
	 */
	public static String quizDataParam = "com.velsavia.mindo.Quiz";

	/**
	 * Static so the quiz survives from one instance of this activity to the next; an
	 * another-chance launch reuses it instead of fetching a new one.
	 */
	private static Quiz currQuiz;

	/**
	 * Whole seconds left, shown before the colon; mSecCounter is the part after the colon,
	 * counting down from 99 in steps of 10.
	 */
	private int secCounter;
	private int mSecCounter;
	private final Handler progressHandler = new Handler();
	private final Handler failHandler = new Handler();
	private ImageView mainImage;
	private ImageView life1;
	private ImageView life2;
	private ImageView life3;
	private TextView time;
	private TextView score;
	private TextView credits;
	private TextView levelText;
	private RelativeLayout levelColoringLayout;
	private RelativeLayout levelGradiendLayout;
	/**
	 * True only when the launching intent carried the isAnotherChance extra; read in
	 * setNextImageAndStartTimer.
	 */
	private Boolean isAnotherChance;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			isAnotherChance = false;
			Object isAnotherChanceObj;
			// The extra is optional; without it the flag stays false and a fresh quiz is fetched.
			if (getIntent().getExtras() != null)
			{
				if ((isAnotherChanceObj = getIntent().getExtras().get("com.velsavia.mindo.isAnotherChance")) != null)
				{
					isAnotherChance = (Boolean) isAnotherChanceObj;
				}
			}

			setContentView(R.layout.activity_question);
			mainImage = (ImageView) findViewById(R.id.mainQuestionImage);
			levelColoringLayout = (RelativeLayout) findViewById(R.id.levelColoringLayout);
			levelGradiendLayout = (RelativeLayout) findViewById(R.id.levelGradiendLayout);
			levelText = (TextView) findViewById(R.id.levelText);
			life1 = (ImageView) findViewById(R.id.life1Question);
			life2 = (ImageView) findViewById(R.id.life2Question);
			life3 = (ImageView) findViewById(R.id.life3Question);
			time = (TextView) findViewById(R.id.questionTimeTextView);
			score = (TextView) findViewById(R.id.QuestionScore);
			credits = (TextView) findViewById(R.id.Credits);
			loadThisActivity();
		} catch (Exception e)
		{
			Log.w("QuestionActivity.onCreate", e);
		}
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			startConcentrateMusic();
			resetThisActivity();
			setLevel();
			// Cleared so that onPause can tell whether the screen being opened next is
			// AnswerActivity.
			nextIntent = null;
			setNextImageAndStartTimer();
		} catch (Exception e)
		{
			Log.w("QuestionActivity.onResume", e);
		}

	}

	private void setLevel()
	{
		levelText.setText("Level: " + UserProfile.getInstance().getLevel());
		levelColoringLayout.setBackgroundColor(getLevelColorTransparant());
	}

	/**
	 * Buys Constants.extraTimeInSeconds more seconds if the user has at least the configured
	 * credit price, otherwise opens the coin shop. The seconds are added before the check, so
	 * credits are charged only when the new total exceeds the bonus alone, that is when more than
	 * zero seconds were left: 3 left plus a bonus of 10 gives 13, which is charged.
	 */
	public void extraTimeQuestionOnClick(View view)
	{
		int timePenalty = PurchaseDefinitions.getInstance().getCreditsPerExtraTime();
		if (UserProfile.getInstance().getUserCredits() >= timePenalty)
		{
			secCounter += Constants.extraTimeInSeconds;
			if (secCounter > Constants.extraTimeInSeconds)
			{
				UserProfile.getInstance().decCredits(timePenalty);
				DataBaseManager.sendRequest(QuestionActivity.this,
						String.format(MindoUrls.getExtraTimeUrl(), UserProfile.getInstance().getUserId() + ""));
				setScore();
				playExtraTimeSound();
			}
		} else
		{
			Intent intent = new Intent(QuestionActivity.this, BuyCoinsActivity.class);
			startActivity(intent);
		}
	}

	private void loadThisActivity()
	{
		try
		{
			resetThisActivity();
			setScore();
		} catch (Exception e)
		{
			Log.w("QuestionActivity.loadThisActivity", e);
		}

	}

	private void setScore()
	{
		score.setText(UserProfile.getInstance().getUserCredits().toString());
	}

	/**
	 * Starts the countdown one second below displayImageTime because the part after the colon
	 * starts at 99; the task runs at once and then every 100 ms on the Timer's own thread, and
	 * once secCounter is below zero it opens the answer screen and cancels itself.
	 */
	private void startTimer()
	{
		try
		{
			// Cancels any earlier timer so two tasks never drive the counters together; with no
			// timer yet the exception is ignored.
			timer.cancel();
		} catch (Exception e)
		{
		}
		try
		{
			timer = new Timer();
			secCounter = currQuiz.getData().displayImageTime - 1;
			mSecCounter = 99;
			// execute every 100 ms
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						if (secCounter < 0)
						{
							stopShowQuestion();
							cancel();
						}
						setProgressBtn();
					} catch (Exception e)
					{
						Log.w("QuestionActivity.TimerTask", e);
					}
				}
			}, 0, 100);
		} catch (Exception e)
		{
			Log.w("QuestionActivity.startTimer", e);
		}
	}

	public void gotItOnClick(View view)
	{
		stopShowQuestion();
	}

	/**
	 * Posts a last display refresh, then opens AnswerActivity with the current quiz data; reached
	 * from the timer thread on timeout and from the button.
	 */
	private void stopShowQuestion()
	{
		try
		{
			setProgressBtn();
			Intent intent = new Intent(QuestionActivity.this, AnswerActivity.class);
			intent.putExtra(quizDataParam, currQuiz.getData());
			startActivity(intent);
		} catch (Exception e)
		{
			Log.w("stopShowQuestion.TimerTask", e);
		}
	}

	/**
	 * Called from the Timer thread; posting through progressHandler moves the counter change and
	 * the TextView update onto the thread that created the activity.
	 */
	private void setProgressBtn()
	{
		try
		{
			progressHandler.post(new Runnable()
			{
				public void run()
				{
					setProgressBtnAux();
				}
			});
		} catch (Exception e)
		{
			Log.w("QuestionActivity.setProgressBtn", e);
		}
	}

	/**
	 * Each call takes 10 off the part after the colon; at zero or below it wraps to 99 and one
	 * second is taken off, so ten calls, one second at 100 ms, make one second. Example: 04:09
	 * becomes -1, wraps, and shows 03:99. Below zero seconds the label is held at 00:00.
	 */
	private synchronized void setProgressBtnAux()
	{
		try
		{
			mSecCounter -= 10;
			if (mSecCounter <= 0)
			{
				mSecCounter = 99;
				secCounter--;
			}

			if (secCounter >= 0)
			{
				time.setText((Utils.getTwoDigits(secCounter)) + ":" + Utils.getTwoDigits(mSecCounter));
			} else
			{
				time.setText("00:00");
			}
		} catch (Exception e)
		{
			Log.w("QuestionActivity.setProgressBtn", e);
		}
	}

	/**
	 * Picks the quiz to show: normally frees the old bitmap and asks QuestionsManager for the next
	 * one, on another chance keeps the static quiz. It then shows the image and credit line,
	 * reports the shown question to the server and starts the countdown; any exception leads to
	 * the connection-error dialog.
	 */
	private void setNextImageAndStartTimer()
	{
		try
		{
			timer.cancel();
		} catch (Exception e)
		{
		}
		try
		{
			if (!isAnotherChance)
			{
				try
				{
					currQuiz.removeBitmap();
					System.gc();
				} catch (Exception e)
				{
				}
				currQuiz = QuestionsManager.getNextQuiz();
			} else
			{
				Log.w("QuestionActivity.setNextImageAndStartTimer",
						"Asking fore another chance, for the question " + currQuiz.getQuestion());
			}
			if (currQuiz == null)
			{
				DataBaseManager.sendRequest(this, String.format(MindoUrls.getQuestionErrorUrl(),
						UserProfile.getInstance().getUserId(), currQuiz.getData().questionId));
				failConnectionError();
			} else
			{
				mainImage.setImageBitmap(currQuiz.getBitmap());
				credits = (TextView) findViewById(R.id.Credits);
				credits.setText("Thanks to : " + currQuiz.getData().credit);
				DataBaseManager.sendRequest(this, String.format(MindoUrls.getQuestionShowenUrl(),
						UserProfile.getInstance().getUserId(), currQuiz.getData().questionId));
				startTimer();
			}
		} catch (Exception e)
		{
			Log.w("QuestionActivity.setNextImageAndStartTimer", e);
			failConnectionError();
		}

	}

	/**
	 * Posts the error dialog through failHandler so it can be raised from any thread; its OK
	 * button opens MainActivity.
	 */
	private void failConnectionError()
	{
		try
		{
			failHandler.post(new Runnable()
			{
				public void run()
				{
					try
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
						builder.setTitle("Oops !");
						builder.setMessage("Connection error, try again.");
						builder.setCancelable(true);
						builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								Intent intent = new Intent(QuestionActivity.this, MainActivity.class);
								startActivity(intent);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			Log.w("QuestionActivity.fail", e);
		}
	}

	/**
	 * Back stops the countdown and opens MainActivity instead of the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			resetThisActivity();
			Intent intent = new Intent(QuestionActivity.this, MainActivity.class);
			startActivity(intent);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getClassName()
	{
		return getClass().getName();
	}

	/**
	 * Cancels the countdown and redraws the lives; synchronized because lifecycle methods and the
	 * key handler all call it.
	 */
	private synchronized void resetThisActivity()
	{
		try
		{
			timer.cancel();
		} catch (Exception e)
		{
		}
		try
		{
			setLifes();
		} catch (Exception e)
		{
			Log.w("QuestionActivity.resetThisActivity", e);
		}
	}

	/**
	 * Draws up to six lives on three icons, each life filling half an icon, so an odd count ends
	 * on a half icon: 3 lives give life1 full, life2 half and life3 empty. With zero or fewer
	 * lives the countdown is cancelled and MainActivity is opened.
	 */
	private void setLifes()
	{
		try
		{
			// All icons are cleared first so that a lower count than before leaves no old icon
			// showing.
			life1.setImageBitmap(null);
			life1.setBackgroundResource(0);
			life2.setImageBitmap(null);
			life2.setBackgroundResource(0);
			life3.setImageBitmap(null);
			life3.setBackgroundResource(0);
			int lifes = UserProfile.getInstance().getLifes();
			if (lifes <= 0)
			{
				try
				{
					timer.cancel();
				} catch (Exception e)
				{
				}
				Intent intent = new Intent(QuestionActivity.this, MainActivity.class);
				startActivity(intent);
			}
			if (lifes >= 1)
			{
				life1.setBackgroundResource(R.drawable.life_half);
			}
			if (lifes >= 2)
			{
				life1.setBackgroundResource(R.drawable.life);
			}
			if (lifes >= 3)
			{
				life2.setBackgroundResource(R.drawable.life_half);
			}
			if (lifes >= 4)
			{
				life2.setBackgroundResource(R.drawable.life);
			}
			if (lifes >= 5)
			{
				life3.setBackgroundResource(R.drawable.life_half);
			}
			if (lifes >= 6)
			{
				life3.setBackgroundResource(R.drawable.life);
			}
		} catch (Exception e)
		{
			Log.w("QuestionActivity.setLifes", e);
		}

	}

	@Override
	protected void onDestroy()
	{
		resetThisActivity();
		super.onDestroy();
		stopAllMusic();
	}

	@Override
	protected void onPause()
	{
		try
		{
			// Reports the question as left unanswered unless the screen being opened next is
			// AnswerActivity; any exception here is ignored.
			if (nextIntent == null
					|| !nextIntent.getComponent().getClassName().equals(AnswerActivity.class.getName()))
			{
				DataBaseManager.sendRequest(
						this,
						String.format(MindoUrls.getQuestionQuitWithoutAnsweringUrl(), UserProfile.getInstance()
								.getUserId(), currQuiz.getData().questionId));
			}
		} catch (Exception e)
		{
		}
		resetThisActivity();
		super.onPause();
	}

	/**
	 * Each stop cancels the countdown and music and opens MainActivity.
	 */
	@Override
	protected void onStop()
	{
		try
		{
			resetThisActivity();
			stopAllMusic();
			Intent intent = new Intent(QuestionActivity.this, MainActivity.class);
			startActivity(intent);
			super.onStop();
		} catch (Exception e)
		{
			Log.w("QuestionActivity.onStop", e);
		}
	}

}
