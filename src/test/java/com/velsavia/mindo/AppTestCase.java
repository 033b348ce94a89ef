package com.velsavia.mindo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import com.velsavia.entities.QuizData;
import com.velsavia.entities.UserProfile;
import com.velsavia.server.GameServer;

import java.net.URL;
import java.net.URLEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/* Runs the app against the game server's stand-in, with the test's own people and questions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected GameServer server;
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		System.setProperty("facebook.people", "src/test/resources/people.txt");
		System.setProperty("server.questions", "src/test/resources/questions.xml");
		System.setProperty("server.products", "src/test/resources/products.xml");
		server = GameServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/* Runs the main thread's work until the condition holds, while requests and timers go on. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/* Opens a screen as the system would. */
	protected <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/* Waits until the activity starts another, checks which, and moves on to it as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		leave(from);
		return open(expected, intent[0]);
	}

	/* Pauses and stops a screen, as the system does when another one covers it. */
	protected void leave(Activity activity) {
		if (controllers.containsKey(activity)) {
			controllers.remove(activity).pause().stop();
		}
	}

	/* Logs in from a new start screen and returns the friends screen once its friends show. */
	protected FacebookScreenActivity login() throws InterruptedException {
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.loginBtn).performClick();
		FacebookScreenActivity friends = next(main, FacebookScreenActivity.class);
		waitFor(() -> friends.findViewById(R.id.FriendsList) != null);
		return friends;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/* The resource that a drawable was made from. */
	protected static int resOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/* The logged-in player's next question, as the server answers it. */
	protected QuizData quiz() throws Exception {
		QuizData quiz = new QuizData();
		quiz.setXml(new URL("http://127.0.0.1:" + server.getPort() + "/API/getQuestion.asp?lang=en&userId=" + UserProfile.getInstance().getUserId()).openStream());
		return quiz;
	}

	/* A score screen for the quiz, its buttons locked while the server holds the answer, then open. */
	protected ShowScoreActivity score(QuizData quiz) throws Exception {
		ShowScoreActivity score;
		synchronized (server) {
			score = open(ShowScoreActivity.class, new Intent().putExtra(QuestionActivity.quizDataParam, quiz));
			assertFalse(score.findViewById(R.id.continueBtnShowScore).isEnabled());
		}
		waitFor(() -> score.findViewById(R.id.continueBtnShowScore).isEnabled());
		return score;
	}

	/* Registers a player of the people file, as if they played on another phone. */
	protected void register(String uniqueId, String name) throws Exception {
		new URL("http://127.0.0.1:" + server.getPort() + "/API/Register.asp?versionCode=1&uniqueId=" + uniqueId + "&userName=" + URLEncoder.encode(name, "UTF-8")).openStream().close();
	}
}
