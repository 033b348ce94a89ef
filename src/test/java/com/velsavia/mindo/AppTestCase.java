package com.velsavia.mindo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsavia.server.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Runs the app against the game server's stand-in, with the test's own people and questions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		System.setProperty("facebook.people", "src/test/resources/people.txt");
		System.setProperty("server.questions", "src/test/resources/questions.xml");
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

	/* Waits until the activity starts another, checks which, and opens it as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent[0]).setup().get();
	}

	/* Logs in from a new start screen and returns the friends screen it opens. */
	protected static FacebookScreenActivity login() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.loginBtn).performClick();
		return next(main, FacebookScreenActivity.class);
	}
}
