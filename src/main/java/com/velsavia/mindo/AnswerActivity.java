/*
 * Android screen where the player picks one of four answers against a countdown. onCreate fills
 * the question, answers and credits from a QuizData passed in the intent; each onResume redraws
 * the lives and starts a timer whose 100 ms ticks are posted to the UI thread to redraw the clock.
 * The first answer tap, or the clock running out, stops the timer and passes the QuizData on to
 * the score screen, while leaving any other way reports a quit to the server and returns to the
 * main screen.
 */
package com.velsavia.mindo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavia.classes.DataBaseManager;
import com.velsavia.entities.PurchaseDefinitions;
import com.velsavia.entities.QuizData;
import com.velsavia.entities.UserProfile;
import com.velsavia.utils.Constants;
import com.velsavia.utils.MindoUrls;
import com.velsavia.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class AnswerActivity extends BaseActivity {

	private TextView answerScore;
	private int secCounter;
	private int mSecCounter;
	private Timer timer;
	final Handler progressHandler = new Handler();
	private QuizData currQuizData;
	private TextView answerTimeTextView;
	private ImageView life1, life2, life3;
	/**
	 * Guards answerOnClick so that only the first tap counts.
	 */
	private Boolean clickOnce = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);   
		life1 = (ImageView) findViewById(R.id.life1Answer);
		life2 = (ImageView) findViewById(R.id.life2Answer);
		life3 = (ImageView) findViewById(R.id.life3Answer);
		loadThisActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resetThisActivity();
		startTimer();
	}

	private synchronized void loadThisActivity() {
		try {
			clickOnce = false;
			Intent intent = getIntent();
			currQuizData = (QuizData) intent.getExtras().getSerializable(QuestionActivity.quizDataParam);
			
			// set question text
			TextView question = (TextView) findViewById(R.id.question);
			question.setText(currQuizData.question.toString());

			// set answer text views
			Button answer1 = (Button) findViewById(R.id.answer1);
			// answers is read at 1 through 4, the same numbers answerOnClick passes to
			// setUserAnswer.
			answer1.setText(currQuizData.answers.get(1).text);
			Button answer2 = (Button) findViewById(R.id.answer2);
			answer2.setText(currQuizData.answers.get(2).text);
			Button answer3 = (Button) findViewById(R.id.answer3);
			answer3.setText(currQuizData.answers.get(3).text);
			Button answer4 = (Button) findViewById(R.id.answer4);
			answer4.setText(currQuizData.answers.get(4).text);

			answerTimeTextView = (TextView) findViewById(R.id.answerTimeTextView);
			answerScore = (TextView) findViewById(R.id.answerScore);
			setScore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void resetThisActivity() {
		try {
			// timer is null before the first startTimer, so the first onResume lands in this
			// catch.
			timer.cancel();
			clickOnce = false;
		} catch (Exception e1) {}
		// set life images
		try {
			setLifes();
		} catch (Exception ex) {
			Log.w("AnswerActivity.resetThisActivity.setLifes", ex);
		}
	}

	private void setLifes() {
		this.life1.setImageBitmap(null);
		this.life1.setBackgroundResource(0);
		this.life2.setImageBitmap(null);
		this.life2.setBackgroundResource(0);
		this.life3.setImageBitmap(null);
		this.life3.setBackgroundResource(0);
		int lifes = UserProfile.getInstance().getLifes();
		// With no lives left the timer stops and the main screen is requested; every check below
		// needs at least one life, so all icons stay empty.
		if(lifes <= 0) {
			try {
				timer.cancel();
			} catch (Exception e) {}
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		// Two lives fill one icon: 3 lives gives a full first icon, a half second one and an empty
		// third.
		if(lifes >= 1) this.life1.setBackgroundResource(R.drawable.life_half);
		if(lifes >= 2) this.life1.setBackgroundResource(R.drawable.life);
		if(lifes >= 3) this.life2.setBackgroundResource(R.drawable.life_half);
		if(lifes >= 4) this.life2.setBackgroundResource(R.drawable.life);
		if(lifes >= 5) this.life3.setBackgroundResource(R.drawable.life_half);
		if(lifes >= 6) this.life3.setBackgroundResource(R.drawable.life);
	}

	public void extraTimeAnswerOnClick(View view) {
		int credits = PurchaseDefinitions.getInstance().getCreditsPerExtraTime();
		if(UserProfile.getInstance().getUserCredits() >= credits) {
			secCounter += Constants.extraTimeInSeconds;
			// The charge and the server call happen only if the counter was above zero before the
			// addition; at 0 it becomes exactly extraTimeInSeconds and the time is granted free.
			if (secCounter > Constants.extraTimeInSeconds) {
				UserProfile.getInstance().decCredits(credits);
				DataBaseManager.sendRequest(this, String.format(MindoUrls.getExtraTimeUrl(), "" + UserProfile.getInstance().getUserId()));
				setScore();
				playExtraTimeSound();
			}
		} else {
			Intent intent = new Intent(this, BuyCoinsActivity.class);
			startActivity(intent);
		}
	}

	private void setScore() {
		answerScore.setText(UserProfile.getInstance().getUserCredits().toString());
	}

	private synchronized void startTimer() {
		timer = new Timer();
		
		// Seconds start one below displayAnswersTime because mSecCounter starts at 99, so a 10
		// second question shows 09:89 on the first tick.
		secCounter = currQuizData.displayAnswersTime-1;
		mSecCounter = 99;
		
		// Runs on the timer thread at once and then every 100 ms; it only reads secCounter,
		// leaving the counting to setProgressBtnAux on the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (secCounter < 0) {
						showScore();
						this.cancel();
					}
					setProgressBtn();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 100);
	}

	private void showScore() {
		Intent intent = new Intent(this, ShowScoreActivity.class);
		// userAnswerTime is the whole seconds left; after a timeout it is below zero.
		currQuizData.userAnswerTime = secCounter;
		intent.putExtra(QuestionActivity.quizDataParam, currQuizData);
		startActivity(intent);
	}
	
	private synchronized void setProgressBtn() {
		progressHandler.post(new Runnable() {
			public void run() {
				setProgressBtnAux();
			}
		});
	}

	private synchronized void setProgressBtnAux() {
		// Ten ticks make a second: 99 drops through 89 and so on down to 9, then to -1, which
		// resets it to 99 and takes one from secCounter.
		mSecCounter-=10;
		if(mSecCounter<=0) {
			mSecCounter = 99;
			secCounter--;
		}
		
		if (secCounter >= 0) {
			answerTimeTextView.setText(Utils.getTwoDigits(secCounter) + ":" + Utils.getTwoDigits(mSecCounter));
		} else {
			answerTimeTextView.setText("00:00");
		}
	}

	public void answerOnClick(View view) {
		if (!clickOnce) {
			clickOnce = true;
			try {
				timer.cancel();
			} catch (Exception e) {}					

			if(view.getId() == R.id.answer1) {
				currQuizData.setUserAnswer(1);
			} else if(view.getId() == R.id.answer2) {
				currQuizData.setUserAnswer(2);
			} else if(view.getId() == R.id.answer3) {
				currQuizData.setUserAnswer(3);
			} else if(view.getId() == R.id.answer4) {
				currQuizData.setUserAnswer(4);
			}
			showScore();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean ret = false;
		// Back abandons the question: the timer stops, the main screen opens and the key is
		// consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			resetThisActivity();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	};
	
	@Override
	protected void onDestroy() {
		resetThisActivity();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		try {
			// nextIntent is recorded by BaseActivity.startActivity, so only leaving for
			// ShowScoreActivity skips the quit report; a null nextIntent, meaning this screen
			// started nothing, still reports it.
			if (nextIntent == null 
					|| !nextIntent.getComponent().getClassName().equals(ShowScoreActivity.class.getName())) {
				DataBaseManager.sendRequest(this, 
						String.format(MindoUrls.getQuestionQuitWithoutAnsweringUrl(),
						UserProfile.getInstance().getUserId(), currQuizData.questionId));
			}
		} catch (Exception e) {}
		resetThisActivity();
		super.onPause();
	}
	 
	@Override
	protected void onStop() {
		resetThisActivity();
		// After showScore this start is dropped by BaseActivity's one-start-per-resume guard, so
		// it takes effect only when the screen stops without an earlier start.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		super.onStop();
	}
	
	@Override
	public String getClassName() {
		return getClass().getName();
	}
}
