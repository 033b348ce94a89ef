/*
 * Drives the friends, invite, share, shop and tornier screens through AppTestCase's login, open
 * and next helpers, with the game server started from test resource files. Each test checks what
 * the screens show, the toasts they raise and the requests the server records, such as the buy.asp
 * reports that follow a share, an invite or a paid purchase. System properties set here change the
 * server's or Facebook's behaviour for the rest of a test, and shared singletons such as
 * UserProfile carry state from login into the later steps.
 */
package com.velsavia.mindo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.velsavia.billingUtils.IabHelper;
import com.velsavia.entities.Product;
import com.velsavia.entities.UserProfile;
import com.velsavia.ui.FriendsDetailsView;
import com.velsavia.ui.ProductsDetailsView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* Friends, invitations, sharing, the shop and the tournaments screen. */
public class FriendsShopTest extends AppTestCase {
	/**
	 * One key-down event for Back, handed straight to each screen's onKeyDown.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void friendsScreenShowsThePlayerAMemberAndAnInvite() throws Exception {
		// Registering this player makes them a member, so their card shows the wins and games set
		// on the server.
		register("7002", "Member Friend");
		server.player("7002").wins = 3;
		server.player("7002").gamesPlayed = 5;
		FacebookScreenActivity friends = login();
		assertEquals("Test Player", text(friends, R.id.userDetailsUserName));
		assertEquals("Games played: 0", text(friends, R.id.userPlayedGames));
		assertEquals("Level: 1", text(friends, R.id.level));
		assertEquals(R.drawable.life, resOf(friends.findViewById(R.id.life3FBScreen).getBackground()));

		ViewGroup list = (ViewGroup) friends.findViewById(R.id.FriendsList);
		// Two cards: the non-member's invite card first, then the member's. The 12-character name
		// is cut to its first 10 characters plus a dot.
		assertEquals(2, list.getChildCount());
		View invite = list.getChildAt(0);
		assertEquals("Other Frie.", ((TextView) invite.findViewById(R.id.friendName)).getText().toString());
		assertEquals(View.VISIBLE, invite.findViewById(R.id.inviteFriendBtn).getVisibility());
		assertEquals(View.GONE, invite.findViewById(R.id.friendDitailsCreditLayout).getVisibility());
		View member = list.getChildAt(1);
		// Credits come from the member's profile and the level text reads wins/gamesPlayed, here
		// 3/5.
		assertEquals("100", ((TextView) member.findViewById(R.id.friendDitailsCreditText)).getText().toString());
		assertEquals("3/5", ((TextView) member.findViewById(R.id.friendDitailsLevelText)).getText().toString());
	}

	@Test
	public void friendsListStopsAtSixteenCardsAndAnUnreadableOneLeadsToTheStart() throws Exception {
		// A people file with the player and 30 friends, each friend line holding only an id and a
		// name.
		File people = File.createTempFile("people", ".txt");
		List<String> lines = new ArrayList<String>(Arrays.asList("7001;Test Player;player@example.com"));
		for (int i = 0; i < 30; i++) {
			lines.add((8000 + i) + ";Friend " + i);
		}
		Files.write(people.toPath(), lines);
		System.setProperty("facebook.people", people.getPath());
		FacebookScreenActivity friends = login();
		// Only 16 of the 30 friends get a card.
		assertEquals(16, ((ViewGroup) friends.findViewById(R.id.FriendsList)).getChildCount());

		// With a people file that cannot be read, the screen shows its loading page and goes back
		// to the start screen.
		System.setProperty("facebook.people", "no such file");
		FacebookScreenActivity unread = open(FacebookScreenActivity.class, null);
		assertEquals("file:///android_asset/loading.html", shadowOf((WebView) unread.findViewById(R.id.webView1)).getLastLoadedUrl());
		next(unread, MainActivity.class);
	}

	@Test
	public void inviteAsksForPublishingThenSendsAndReportsTheRequest() throws Exception {
		FacebookScreenActivity friends = login();
		Session.openActiveSession(friends, true, Arrays.asList("email"), null);
		// With only email granted, the picker first asks for publish_actions, and no request toast
		// shows yet.
		friends.friendPicker(null);
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		((ViewGroup) friends.findViewById(R.id.FriendsList)).getChildAt(0).findViewById(R.id.inviteFriendBtn).performClick();
		// The invite button sends the request; the screen then reopens itself and the reported
		// share raises the credits to 120.
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		next(friends, FacebookScreenActivity.class);
		assertEquals(120, (int) UserProfile.getInstance().getUserCredits());
		assertTrue(server.requests.contains("/API/buy.asp?productKey=inbuy_justShared&userId=1&transactionId=123"));
	}

	@Test
	public void inviteCancelledOrFailedShowsItsToast() throws Exception {
		FacebookScreenActivity friends = login();
		// nextError sets how the next dialog ends: a cancel gives "Request cancelled" and another
		// Facebook error "Network Error".
		WebDialog.nextError = new FacebookOperationCanceledException("closed");
		friends.friendPicker(null);
		assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
		WebDialog.nextError = new FacebookException("offline");
		friends.friendPicker(null);
		assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
		// Neither ending reports anything to buy.asp.
		assertTrue(server.requests.stream().noneMatch(r -> r.contains("buy.asp")));
	}

	@Test
	public void shareReportsAndThanksOrAsksForTheFacebookApp() throws Exception {
		login();
		ShowScoreActivity score = score(quiz());
		score.findViewById(R.id.shareBtn).performClick();
		waitFor(() -> "Thanks for sharing, you got free coins :)".equals(ShadowToast.getTextOfLatestToast()));
		// A share is reported with a transaction id starting "Wohoo".
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/API/buy.asp?productKey=inbuy_justShared&userId=1&transactionId=Wohoo")));

		// With this property false the share asks for the Facebook app; it is cleared in finally
		// so later tests are not affected.
		System.setProperty("facebook.app", "false");
		try {
			score.findViewById(R.id.shareBtn).performClick();
		} finally {
			System.clearProperty("facebook.app");
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To Share your achievements, you need to install"));
	}

	@Test
	public void shopListsProductsAndOnlyAPaidPurchaseIsReported() throws Exception {
		login();
		// The isBuyMessage extra is shown as a toast when the shop opens.
		BuyCoinsActivity shop = open(BuyCoinsActivity.class, new Intent().putExtra("com.velsavia.mindo.isBuyMessage", "Need coins"));
		assertEquals("Need coins", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) shop.findViewById(R.id.productsList);
		assertEquals(2, list.getCount());
		View bag = list.getAdapter().getView(1, null, list);
		assertEquals("Price : 8 $", ((TextView) bag.findViewById(R.id.productPriceText)).getText().toString());

		// Without a paid purchase the click ends in a "Purchase failed" dialog.
		list.performItemClick(bag, 1, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Purchase failed"));

		// The next purchase is paid; the shop goes back to the start screen and reports the
		// product key with an order.<digits> transaction id, and the credits become 500.
		IabHelper.setNextPurchasePaid();
		list.performItemClick(bag, 1, 1);
		next(shop, MainActivity.class);
		assertTrue(server.requests.stream().anyMatch(r -> r.matches("/API/buy.asp\\?productKey=coins_400&userId=1&transactionId=order\\.\\d+")));
		assertEquals(500, (int) UserProfile.getInstance().getUserCredits());
	}

	@Test
	public void cardsCutLongNamesAndPictureProductsByTokens() {
		FriendsDetailsView friend = new FriendsDetailsView(RuntimeEnvironment.getApplication());
		// An 11-letter name is cut to 10 letters plus a dot, while a 10-character name is kept
		// whole.
		friend.setName("Christopher");
		assertEquals("Christophe.", ((TextView) friend.findViewById(R.id.friendName)).getText().toString());
		friend.setName("Maya Cohen");
		assertEquals("Maya Cohen", ((TextView) friend.findViewById(R.id.friendName)).getText().toString());

		// Token counts paired with the picture each should show: 9 and 10 get different coin
		// pictures, 101 a bag and 500 bags.
		int[][] pictures = { { 9, R.drawable.product_fewcoins }, { 10, R.drawable.product_coins },
				{ 101, R.drawable.product_bag }, { 500, R.drawable.product_bags } };
		for (int[] picture : pictures) {
			Product product = new Product();
			product.setProductName("p");
			product.setProductTokens(picture[0]);
			ProductsDetailsView view = new ProductsDetailsView(RuntimeEnvironment.getApplication());
			view.setProduct(product);
			ViewGroup container = (ViewGroup) view.findViewById(R.id.productDetailsImageContainer);
			android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) container.getChildAt(0)).getDrawable()).getBitmap();
			assertEquals(picture[1], shadowOf(bitmap).getCreatedFromResId());
		}
	}

	@Test
	public void tournamentsOpenWithTheirMenuAndBackKeysGoWhereTheScreensSay() throws Exception {
		FacebookScreenActivity friends = login();
		friends.startTornierOnClick(null);
		ChooseTornierActivity tournaments = next(friends, ChooseTornierActivity.class);
		// The tornier screen opens from the friends screen and builds its menu.
		assertTrue(tournaments.onCreateOptionsMenu(new RoboMenu(tournaments)));

		// Each Back below goes where that screen sends it: the start screen, except the score
		// screen, which returns to the friends screen.
		FacebookScreenActivity again = open(FacebookScreenActivity.class, null);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		next(again, MainActivity.class);
		BuyCoinsActivity shop = open(BuyCoinsActivity.class, null);
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		next(shop, MainActivity.class);
		ShowScoreActivity score = score(quiz());
		score.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		next(score, FacebookScreenActivity.class);
		AnswerActivity answer = open(AnswerActivity.class, new Intent().putExtra(QuestionActivity.quizDataParam, quiz()));
		answer.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		next(answer, MainActivity.class);
		// Minutes to unlock are set so the lock screen has a countdown when it opens.
		UserProfile.getInstance().setMinutesToUnlock(3);
		LocScreenActivity lock = open(LocScreenActivity.class, null);
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		next(lock, MainActivity.class);
	}
}
