/*
 * Robolectric tests of the app's start screens, run against the GameServer that AppTestCase
 * provides. One test logs in and checks the server, the shop and the player details. One restarts
 * the server with a higher minimum version and checks that login is refused. One checks that the
 * language and mute choices are read back on a new start, and that the language spinner's timer
 * threads end when the start screen is destroyed. Asynchronous results are awaited with waitFor
 * polling rather than checked at once.
 */
package com.velsavia.mindo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velsavia.classes.DataBaseManager;
import com.velsavia.entities.Products;
import com.velsavia.entities.UserProfile;
import com.velsavia.server.GameServer;
import com.velsavia.utils.MediaPlayerManager;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestCase {
	@Test
	public void loginRegistersLoadsTheShopAndShowsThePlayer() throws Exception {
		FacebookScreenActivity friends = login();
		// After login the server must hold a player under the signed-in id, carrying that user's
		// email.
		GameServer.Player player = server.player("7001");
		assertEquals("player@example.com", player.email);
		assertEquals("7001", UserProfile.getInstance().getFacebookUser().getId());
		// A Full status means the product list finished loading as part of the login.
		assertEquals(Products.ProductsListStatus.Full, Products.getInstance().getStatus());
		// The user details view appears only after asynchronous work, so the test polls for it
		// before reading it.
		waitFor(() -> friends.findViewById(R.id.userDetailsUserName) != null);
		assertEquals("Test Player", ((TextView) friends.findViewById(R.id.userDetailsUserName)).getText().toString());
		// A new player's credit text must be exactly the server's starting credits written as a
		// decimal number.
		assertEquals("" + GameServer.NEW_PLAYER_CREDITS, ((TextView) friends.findViewById(R.id.userDetailsCreditText)).getText().toString());
		// no request leaves its thread behind
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().startsWith(DataBaseManager.class.getName()))));
	}

	@Test
	public void badVersionShowsItsMessageAndGoesNoFurther() throws Exception {
		// The shared server is restarted so that it reads server.minVersionCode when it starts.
		// The property is cleared in finally so that later servers start without it, even if this
		// start fails.
		server.stop();
		System.setProperty("server.minVersionCode", "2");
		try {
			server = GameServer.start();
		} finally {
			System.clearProperty("server.minVersionCode");
		}
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("too old"));
		// No next activity and a still-enabled button show that login stopped at the dialog and
		// can be tried again.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.findViewById(R.id.loginBtn).isEnabled());
	}

	@Test
	public void languageAndMuteSurviveANewStart() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		((Spinner) main.findViewById(R.id.langSpinner)).setSelection(BaseActivity.Language.Hebrew.getPos());
		main.findViewById(R.id.muteToggle).performClick();
		waitFor(() -> BaseActivity.language == BaseActivity.Language.Hebrew);
		assertTrue(MediaPlayerManager.getInstance().isMute());

		// Both statics are reset in memory, so the checks after reopening prove the values are
		// restored from saved settings, not from leftover state.
		BaseActivity.language = null;
		MediaPlayerManager.getInstance().setMute(false);
		main = open(MainActivity.class, null);
		assertEquals(BaseActivity.Language.Hebrew, BaseActivity.language);
		assertEquals(BaseActivity.Language.Hebrew.display(), ((Spinner) main.findViewById(R.id.langSpinner)).getSelectedItem());
		assertTrue(((ToggleButton) main.findViewById(R.id.muteToggle)).isChecked());
		assertTrue(MediaPlayerManager.getInstance().isMute());

		// Mute is switched off through the toggle and the language set back to English before the
		// timer check.
		main.findViewById(R.id.muteToggle).performClick();
		assertFalse(MediaPlayerManager.getInstance().isMute());
		BaseActivity.language = BaseActivity.Language.English;

		// the language spinner's nudges end with the start screen
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> nudged = Robolectric.buildActivity(MainActivity.class).setup();
		List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")).collect(Collectors.toList());
		// At least one new timer must exist, otherwise the check that all have ended would pass
		// trivially.
		assertFalse(timers.isEmpty());
		// Running the activity through to destroy must stop every timer it started.
		nudged.pause().stop().destroy();
		waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
	}
}
