/*
 * Plays rounds through QuestionActivity, AnswerActivity, ShowScoreActivity and LocScreenActivity
 * against the game server, checking what each screen shows and which answer.asp and buy.asp
 * requests reach the server. QuestionsManager keeps a cache of ready quizzes that refills in the
 * background; tests read it with getNextQuiz, which takes a quiz out, and point MindoUrls at a
 * dead port to make fetching fail. Reflection reaches private QuestionsManager and
 * MediaPlayerManager members. UserProfile and the server's Player records are changed directly to
 * set up lives, credits and unlock times.
 */
package com.velsavia.mindo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavia.classes.QuestionsManager;
import com.velsavia.entities.Quiz;
import com.velsavia.entities.QuizData;
import com.velsavia.entities.UserProfile;
import com.velsavia.server.GameServer;
import com.velsavia.ui.BeatLayout;
import com.velsavia.ui.NumberAnimator;
import com.velsavia.ui.UserDetailsView;
import com.velsavia.utils.MediaPlayerManager;
import com.velsavia.utils.MindoUrls;
import com.velsavia.viewHolders.HeaderAndScrollView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/* A round of the game: quiz cache, question, answer, score and lock screens. */
public class RoundTest extends AppTestCase {
	/**
	 * Starting a game from the friends screen is expected to open the question screen.
	 */
	private QuestionActivity play(FacebookScreenActivity friends) throws Exception {
		friends.startGameOnClick(friends.findViewById(R.id.FriendsList));
		return next(friends, QuestionActivity.class);
	}

	@Test
	public void startGameOpensQuestionWithLivesAndLockScreenWithout() throws Exception {
		FacebookScreenActivity friends = login();
		play(friends);
		// With no lives left, the same button opens the lock screen.
		UserProfile.getInstance().setLifes(0);
		FacebookScreenActivity again = open(FacebookScreenActivity.class, null);
		waitFor(() -> again.findViewById(R.id.FriendsList) != null);
		again.startGameOnClick(again.findViewById(R.id.FriendsList));
		next(again, LocScreenActivity.class);
	}

	@Test
	public void cacheRefillsStopsAfterFiveBadTriesWithItsMessageAndInitRestartsIt() throws Exception {
		FacebookScreenActivity friends = login();
		// The test's own quiz() puts lang first in its query, so this filter counts only the app's
		// cache requests.
		long asked = asked("getQuestion.asp?userId=1&lang=en");
		Quiz[] ready = new Quiz[1];
		waitFor(() -> (ready[0] = QuestionsManager.getNextQuiz()) != null);
		assertNotNull(ready[0].getBitmap());
		// A ready quiz, bitmap included, must go through Java serialization without throwing.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(ready[0]);
		// quizzes taken while fewer than two are ready ask the server for more
		waitFor(() -> QuestionsManager.getNextQuiz() != null && asked("getQuestion.asp?userId=1&lang=en") > asked);
		// Binding port 0 and closing the socket gives a port with no listener, so every later
		// fetch fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		MindoUrls.setBaseUrl("127.0.0.1:" + closed.getLocalPort());
		// quizzes taken go on asking, and fetching stops after five failures in a row; the images of
		// questions asked before still come
		Field stopped = QuestionsManager.class.getDeclaredField("errorWhilBringingQuiz");
		stopped.setAccessible(true);
		// Waits until images have been asked for twice per question request, two takes in a row
		// find the cache empty, and the static failure flag is set.
		waitFor(() -> {
			try {
				return asked("/images/") == 2 * asked("getQuestion.asp") && QuestionsManager.getNextQuiz() == null
						&& QuestionsManager.getNextQuiz() == null && stopped.getBoolean(null);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		friends.startGameOnClick(friends.findViewById(R.id.FriendsList));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The server is loading new images, take a rest and come back later.", shadowOf(dialog).getMessage().toString());
		// The dialog's neutral button leads back to the start screen.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		next(friends, MainActivity.class);

		// Pointing back at the server and calling init starts fetching again after it stopped.
		MindoUrls.setBaseUrl("127.0.0.1:" + server.getPort());
		QuestionsManager.getInstance().init();
		waitFor(() -> QuestionsManager.getNextQuiz() != null);
	}

	/* How many requests the server has had that hold the given part. */
	private long asked(String part) {
		// Substring match over every request path the server has recorded.
		return server.requests.stream().filter(request -> request.contains(part)).count();
	}

	@Test
	public void quizDataThatDoesNotParseCountsAsABadTry() throws Exception {
		Path broken = Paths.get("target/broken/questions/questions.xml");
		Files.createDirectories(broken.getParent());
		// The answers time "soon" makes QuizData parsing throw, so every question served fails.
		Files.write(broken, Files.readAllLines(Paths.get("src/test/resources/questions.xml")).stream()
				.map(line -> line.replace("<answers time=\"1\">", "<answers time=\"soon\">")).collect(Collectors.toList()));
		server.stop();
		System.setProperty("server.questions", broken.toString());
		server = GameServer.start();
		FacebookScreenActivity friends = login();
		// Each call removes a quiz, so the empty loop drains the cache.
		while (QuestionsManager.getNextQuiz() != null) {
		}
		friends.startGameOnClick(friends.findViewById(R.id.FriendsList));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("The server is loading new images, take a rest and come back later.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void imagesAreDownsampledAndTheirUrlsDecodedTwice() throws Exception {
		Method sampleSize = QuestionsManager.class.getDeclaredMethod("calculateInSampleSize", BitmapFactory.Options.class, int.class, int.class);
		sampleSize.setAccessible(true);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 1000;
		options.outHeight = 700;
		// 1000×700 aimed at 350×350 gives 2; with the width at 340 it gives 1, and 340×340 also
		// gives 1.
		assertEquals(2, sampleSize.invoke(null, options, 350, 350));
		options.outWidth = 340;
		assertEquals(1, sampleSize.invoke(null, options, 350, 350));
		options.outHeight = 340;
		assertEquals(1, sampleSize.invoke(null, options, 350, 350));

		Method decode = QuestionsManager.class.getDeclaredMethod("decode", String.class);
		decode.setAccessible(true);
		// Decoded twice: "%2520" becomes "%20" and then a space; "%252F" likewise ends as "/".
		assertEquals("http://x/a b.png", decode.invoke(null, "http%3A%2F%2Fx%2Fa%2520b.png"));
		assertEquals("http://x/a/b", decode.invoke(null, "http://x/a%252Fb"));
	}

	@Test
	public void heartsShowTwoLifeUnitsEach() {
		// Each row is a life count and the expected drawable for the three hearts, 0 meaning none:
		// 3 lives give a full and a half heart, 4 two full hearts.
		int[][] shown = { { 3, R.drawable.life, R.drawable.life_half, 0 }, { 4, R.drawable.life, R.drawable.life, 0 }, { 0, 0, 0, 0 } };
		// one card redrawn each time, so lost lives have to clear
		UserDetailsView view = new UserDetailsView(RuntimeEnvironment.getApplication());
		for (int[] row : shown) {
			view.setLifes(row[0]);
			int[] hearts = { R.id.life1FBScreen, R.id.life2FBScreen, R.id.life3FBScreen };
			for (int i = 0; i < 3; i++) {
				Drawable background = view.findViewById(hearts[i]).getBackground();
				assertEquals(row[i + 1], background == null ? 0 : resOf(background));
			}
		}
	}

	@Test
	public void screensPlayTheirMusicAndMuteSilencesIt() throws Exception {
		// Media info for the looping tracks (60 s) and the short effect (100 ms) lets the shadow
		// players prepare and play them.
		for (int sound : new int[] { R.raw.start_game_sound, R.raw.concentrate }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velsavia.mindo/" + sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velsavia.mindo/" + R.raw.wrong_answer), new ShadowMediaPlayer.MediaInfo(100, 0));
		MediaPlayerManager.getInstance().setMute(false);
		FacebookScreenActivity friends = login();
		MediaPlayer music = playing(R.raw.start_game_sound);
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		// Muting pauses the running music.
		MediaPlayerManager.getInstance().setMute(true);
		assertFalse(music.isPlaying());

		play(friends);
		MediaPlayer concentrate = playing(R.raw.concentrate);
		// The next screen ends the old player, and its new track waits while muted, starting once
		// unmuted.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertFalse(concentrate.isPlaying());
		MediaPlayerManager.getInstance().setMute(false);
		assertTrue(concentrate.isPlaying());

		// a sound effect's player is released once it has played (it may have played by the time it is seen)
		List<MediaPlayer> created = new CopyOnWriteArrayList<>();
		// Collects every player created from here on, so the effect's own player can be found.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		MediaPlayerManager.getInstance().play(RuntimeEnvironment.getApplication(), R.raw.wrong_answer);
		DataSource wrongAnswer = DataSource.toDataSource("android.resource://com.velsavia.mindo/" + R.raw.wrong_answer);
		MediaPlayer[] effect = new MediaPlayer[1];
		waitFor(() -> (effect[0] = created.stream().filter(player -> wrongAnswer.equals(shadowOf(player).getDataSource())).findFirst().orElse(null)) != null
				&& Arrays.asList(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.END).contains(shadowOf(effect[0]).getState()));
		// A second of main-thread time is well past the effect's 100 ms length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect[0]).getState());
	}

	/* The music player that MediaPlayerManager keeps, once it holds the sound. */
	private static MediaPlayer playing(int sound) throws Exception {
		// Reads MediaPlayerManager's static mediaPlayer field and waits until it holds the given
		// sound.
		Field field = MediaPlayerManager.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		DataSource source = DataSource.toDataSource("android.resource://com.velsavia.mindo/" + sound);
		waitFor(() -> {
			try {
				return field.get(null) != null && source.equals(shadowOf((MediaPlayer) field.get(null)).getDataSource());
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return (MediaPlayer) field.get(null);
	}

	@Test
	public void questionShowsQuizAndCountsDownToTheAnswers() throws Exception {
		QuestionActivity question = play(login());
		assertNotNull(((ImageView) question.findViewById(R.id.mainQuestionImage)).getDrawable());
		assertEquals("Thanks to : Tester", text(question, R.id.Credits));
		assertEquals("100", text(question, R.id.QuestionScore));
		assertEquals("Level: 1", text(question, R.id.levelText));
		assertEquals(R.drawable.life, resOf(question.findViewById(R.id.life3Question).getBackground()));
		// Showing the question is reported to the server with answerId -2 and time -1.
		waitFor(() -> server.requests.contains("/API/answer.asp?userId=1&questionId=1&answerId=-2&totalAnswerTime=-1"));
		// the countdown steps from 00:89 down to 00:00, then opens the answers
		List<String> steps = Arrays.asList("", "00:89", "00:79", "00:69", "00:59", "00:49", "00:39", "00:29", "00:19", "00:09", "00:00");
		int step = 0;
		// Every shown text must be in the list and never move back in it; the empty text, before
		// the first tick, is index 0.
		while (shadowOf(question).peekNextStartedActivity() == null) {
			int now = steps.indexOf(text(question, R.id.questionTimeTextView));
			assertTrue(now >= step);
			step = now;
			// Runs the main looper once without waiting.
			waitFor(() -> true);
			Thread.sleep(30);
		}
		AnswerActivity answer = next(question, AnswerActivity.class);
		// The old question screen still goes on to 00:00 after the answers open.
		waitFor(() -> text(question, R.id.questionTimeTextView).equals("00:00"));
		assertEquals("Which shape?", text(answer, R.id.question));
		assertEquals("Star", text(answer, R.id.answer4));
	}

	@Test
	public void extraTimeIsChargedOnlyWhenTheCounterEndsAboveTen() throws Exception {
		QuestionActivity question = play(login());
		// The first click costs nothing; the second takes 45 credits, 100 to 55, and the server's
		// record follows.
		question.extraTimeQuestionOnClick(null);
		assertEquals("100", text(question, R.id.QuestionScore));
		question.extraTimeQuestionOnClick(null);
		assertEquals("55", text(question, R.id.QuestionScore));
		waitFor(() -> server.player("7001").credits == 55);

		// With only 10 credits the click opens the shop.
		UserProfile.getInstance().setUserCredits(10);
		question.extraTimeQuestionOnClick(null);
		next(question, BuyCoinsActivity.class);
	}

	@Test
	public void backOnTheQuestionReportsTheQuitAndNoQuizShowsTheConnectionError() throws Exception {
		QuestionActivity question = play(login());
		// Back on a question goes to the start screen and reports a quit as answerId -1 with time
		// -1.
		question.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(question, MainActivity.class);
		waitFor(() -> server.requests.contains("/API/answer.asp?userId=1&questionId=1&answerId=-1&totalAnswerTime=-1"));

		server.stop();
		// With the server stopped, two takes in a row find the cache empty before the question
		// screen opens.
		waitFor(() -> QuestionsManager.getNextQuiz() == null && QuestionsManager.getNextQuiz() == null);
		open(QuestionActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Connection error, try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void onlyTheFirstPickCountsAndTimeOutScoresNoAnswer() throws Exception {
		QuestionActivity question = play(login());
		// gotIt skips the countdown and opens the answers at once.
		question.gotItOnClick(null);
		AnswerActivity answer = next(question, AnswerActivity.class);
		answer.findViewById(R.id.answer2).performClick();
		answer.findViewById(R.id.answer3).performClick();
		Intent intent = shadowOf(answer).getNextStartedActivity();
		// Only the first pick counts: the id is that of answer2, not answer3.
		assertEquals(12, ((QuizData) intent.getSerializableExtra(QuestionActivity.quizDataParam)).getUserAnswer().id);

		// Left without a pick, the answer screen moves on to the score, reporting answerId -1 with
		// time 2.
		AnswerActivity unanswered = open(AnswerActivity.class, new Intent().putExtra(QuestionActivity.quizDataParam, quiz()));
		ShowScoreActivity score = next(unanswered, ShowScoreActivity.class);
		waitFor(() -> score.findViewById(R.id.continueBtnShowScore).isEnabled());
		assertTrue(server.requests.contains("/API/answer.asp?userId=1&questionId=1&answerId=-1&totalAnswerTime=2"));
	}

	@Test
	public void rightAnswerRaisesCreditsAndLevelSharesAndOpensPopups() throws Exception {
		// Registered first, this member takes user id 1, so the logged-in player is id 2 in the
		// report below.
		register("7002", "Member");
		// the player's first win beats a friend who has none
		server.player("7002").wins = 0;
		login();
		QuizData quiz = quiz();
		// Position 2 is the right answer; the empty disclaimer leaves the popup free for the beat
		// message.
		quiz.setUserAnswer(2);
		quiz.userAnswerTime = 0;
		quiz.disclaimer = "";
		ShowScoreActivity score = score(quiz);
		assertEquals(R.drawable.right_answer, resOf(((ImageView) score.findViewById(R.id.wrongWriteImage)).getDrawable()));
		assertTrue(server.requests.contains("/API/answer.asp?userId=2&questionId=1&answerId=12&totalAnswerTime=1"));
		// The right answer raises credits from 100 to 110 and the level to 2, and beating the
		// member also shares.
		assertEquals(110, (int) UserProfile.getInstance().getUserCredits());
		assertEquals(2, UserProfile.getInstance().getLevel());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> score.popup.isShowing());
		BeatLayout beat = (BeatLayout) score.popup.getBody().getChildAt(0);
		assertEquals("Congratulations you've beat Member", ((TextView) beat.findViewById(R.id.header)).getText().toString());
		waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("productKey=inbuy_justShared")));
		score.popup.getContentView().findViewById(R.id.popupDismissBtn).performClick();
		assertFalse(score.popup.isShowing());

		// two credits added close together both show
		NumberAnimator credits = new NumberAnimator(score, 1);
		// Two adds of 5 made close together must both land, showing 110 and not 105.
		credits.setNumber(100);
		credits.addToNumber(5);
		credits.addToNumber(5);
		for (int i = 0; i < 40; i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		ViewGroup cells = (ViewGroup) credits.findViewById(R.id.numberAnimatorLinearLayout);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < cells.getChildCount(); i++) {
			shown.append(((TextView) ((ViewGroup) cells.getChildAt(i)).getChildAt(0)).getText());
		}
		assertEquals("110", shown.toString());

		// Continue goes on to the next question.
		score.findViewById(R.id.continueBtnShowScore).performClick();
		next(score, QuestionActivity.class);
	}

	@Test
	public void wrongAnswerTakesHalfAHeartAndAnotherChanceCostsCredits() throws Exception {
		QuestionActivity question = play(login());
		question.gotItOnClick(null);
		AnswerActivity answer = next(question, AnswerActivity.class);
		answer.findViewById(R.id.answer1).performClick();
		ShowScoreActivity score = next(answer, ShowScoreActivity.class);
		waitFor(() -> score.findViewById(R.id.continueBtnShowScore).isEnabled());
		assertEquals(R.drawable.cancel, resOf(((ImageView) score.findViewById(R.id.wrongWriteImage)).getDrawable()));
		// A wrong answer takes one life unit, half a heart, locally and on the server; the
		// disclaimer then shows in the popup.
		assertEquals(5, (int) UserProfile.getInstance().getLifes());
		assertEquals(5, server.player("7001").lifes);
		HeaderAndScrollView disclaimer = (HeaderAndScrollView) score.popup.getBody().getChildAt(0);
		assertEquals("Shapes only", ((TextView) ((ViewGroup) disclaimer.findViewById(R.id.scrollBody)).getChildAt(0)).getText().toString());

		// Another chance costs credits, down to 15, and reopens the same question; 5 lives show as
		// two full hearts and a half.
		score.findViewById(R.id.anotherChanceBtnShowScore).performClick();
		QuestionActivity again = next(score, QuestionActivity.class);
		assertEquals(15, (int) UserProfile.getInstance().getUserCredits());
		assertEquals("Thanks to : Tester", text(again, R.id.Credits));
		assertEquals(R.drawable.life_half, resOf(again.findViewById(R.id.life3Question).getBackground()));
		waitFor(() -> server.player("7001").credits == 15);
		// Leaving the question screen, as when another covers it, starts the start screen.
		leave(again);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		QuizData quiz = quiz();
		ShowScoreActivity locked = score(quiz);
		// With no lives, continue opens the lock screen.
		UserProfile.getInstance().setLifes(0);
		locked.continueBtnShowScoreOnClick(null);
		next(locked, LocScreenActivity.class);

		ShowScoreActivity poor = score(quiz);
		// With 10 credits, another chance opens the shop with a message about it.
		UserProfile.getInstance().setUserCredits(10);
		poor.findViewById(R.id.anotherChanceBtnShowScore).performClick();
		BuyCoinsActivity shop = next(poor, BuyCoinsActivity.class);
		assertTrue(shop.getIntent().getStringExtra("com.velsavia.mindo.isBuyMessage").contains("another chance"));
	}

	@Test
	public void lockScreenCountsDownNotifiesAndReloadsTheProfile() throws Exception {
		login();
		// after 01:00 comes 00:59, and the screen resumed goes on from there
		UserProfile.getInstance().setMinutesToUnlock(2);
		UserProfile.getInstance().setSecondsToUnlock(1);
		ActivityController<LocScreenActivity> boundary = Robolectric.buildActivity(LocScreenActivity.class).setup();
		waitFor(() -> text(boundary.get(), R.id.locCountDown).equals("01:00"));
		waitFor(() -> text(boundary.get(), R.id.locCountDown).equals("00:59"));
		// Pausing and resuming keeps the count going, so the next step is 00:58.
		boundary.pause().resume();
		waitFor(() -> text(boundary.get(), R.id.locCountDown).equals("00:58"));
		boundary.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(boundary.get()).getNextStartedActivity().getComponent().getClassName());

		GameServer.Player player = server.player("7001");
		// The server's record is locked with no lives for ten more minutes, while the screen's own
		// count ends in two seconds.
		player.lifes = 0;
		player.unlockAt = System.currentTimeMillis() + 600000;
		UserProfile.getInstance().setLifes(0);
		UserProfile.getInstance().setMinutesToUnlock(1);
		UserProfile.getInstance().setSecondsToUnlock(2);
		LocScreenActivity lock = open(LocScreenActivity.class, null);
		waitFor(() -> text(lock, R.id.locCountDown).equals("00:01"));
		NotificationManager notifications = (NotificationManager) lock.getSystemService(Context.NOTIFICATION_SERVICE);
		// When the count ends, the screen posts notification 1 and goes back to the start screen
		// with the profile reloaded.
		assertEquals("Mindo is waiting for you", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
		next(lock, MainActivity.class);
		assertEquals(1, (int) UserProfile.getInstance().getLifes());
	}

	@Test
	public void extraLifeCostsCreditsOrOpensTheShop() throws Exception {
		login();
		UserProfile.getInstance().setUserCredits(250);
		UserProfile.getInstance().setLifes(0);
		UserProfile.getInstance().setMinutesToUnlock(3);
		LocScreenActivity lock = open(LocScreenActivity.class, null);
		// With 250 credits an extra life costs 200, leaving 50 and 1 life, and is reported as
		// inbuy_getextralife.
		lock.getExtraLifeOnClick(lock.findViewById(R.id.locCountDown));
		assertEquals(1, (int) UserProfile.getInstance().getLifes());
		assertEquals(50, (int) UserProfile.getInstance().getUserCredits());
		next(lock, FacebookScreenActivity.class);
		waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("productKey=inbuy_getextralife")));

		// The 50 credits left are too few, so the same click opens the shop with a message about a
		// new life.
		UserProfile.getInstance().setMinutesToUnlock(3);
		LocScreenActivity poor = open(LocScreenActivity.class, null);
		poor.getExtraLifeOnClick(poor.findViewById(R.id.locCountDown));
		Intent shop = shadowOf(poor).getNextStartedActivity();
		assertEquals(BuyCoinsActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(shop.getStringExtra("com.velsavia.mindo.isBuyMessage").contains("new life"));
	}
}
