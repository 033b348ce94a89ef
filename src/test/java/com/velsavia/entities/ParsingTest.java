/*
 * Feeds XML strings, turned into UTF-8 streams by xml(), to each entity's setXml and checks the
 * parsed fields, the handling of error roots and the skipping of unknown elements. UserProfile,
 * Torniers and Products are singletons whose state outlives a test, so those tests clear their
 * lists before parsing and read the result of each parse in order.
 */
package com.velsavia.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velsavia.utils.FriendsXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* The XML rules that every job reads the server's answers with. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {
	/**
	 * The unknown element with a nested child sits between two known fields, so the parser must
	 * skip its whole subtree to reach lifes; successRate and avgAnswerTime also carry unit
	 * attributes.
	 */
	private static final String PROFILE = "<profile><userId>5</userId><uniqueId>u5</uniqueId><userName>Dana</userName>"
			+ "<userCredits>120</userCredits><unknown><deep>1</deep></unknown><lifes>3</lifes><minutesToUnlock>2</minutesToUnlock>"
			+ "<statistics><wins>7</wins><winsInRow>2</winsInRow><successRate unit=\"%\">70</successRate>"
			+ "<avgAnswerTime unit=\"sec\">3.5</avgAnswerTime><gamesPlayed>10</gamesPlayed><level>4</level></statistics></profile>";

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void profileReadsFieldsStatisticsAndUnitsPastUnknownElements() throws IOException {
		FriendProfile profile = new FriendProfile();
		profile.setXml(xml(PROFILE));
		// Ids and counters at the top level are boxed (Long, Integer), while the statistics values
		// are primitives.
		assertEquals(Long.valueOf(5), profile.getUserId());
		assertEquals("u5", profile.getUniqueId());
		assertEquals("Dana", profile.getUserName());
		assertEquals(Integer.valueOf(120), profile.getUserCredits());
		assertEquals(Integer.valueOf(3), profile.getLifes());
		assertEquals(Integer.valueOf(2), profile.getMinutesToUnlock());
		assertEquals(7, profile.getWins());
		assertEquals(70, profile.getSuccessRate());
		assertEquals("%", profile.getSuccessRateUnit());
		assertEquals(3.5, profile.getAvgAnswerTime(), 0);
		assertEquals("sec", profile.getAvgAnswerTimeUnit());
		assertEquals(10, profile.getGamesPlayed());
		assertEquals(4, profile.getLevel());
		// A profile root leaves the error number null; only an error root sets it.
		assertNull(profile.getErrorNumber());
	}

	@Test
	public void userProfileResetsUnlockSecondsAndTellsNewLevel() throws IOException {
		UserProfile profile = UserProfile.getInstance();
		profile.setSecondsToUnlock(5);
		profile.setXml(xml(PROFILE.replace("<level>4</level>", "<level>3</level>")));
		assertEquals(60, profile.getSecondsToUnlock());
		profile.setXml(xml(PROFILE));
		assertTrue(profile.newLevelReached());
		profile.setXml(xml(PROFILE));
		assertFalse(profile.newLevelReached());
		profile.setLevel(0);
		assertFalse(profile.newLevelReached());
	}

	@Test
	public void errorRootGivesItsNumberAndText() throws IOException {
		FriendProfile profile = new FriendProfile();
		// The id attribute becomes the error number and the element text the message; no profile
		// field is filled.
		profile.setXml(xml("<error id=\"0\">Update Mindo</error>"));
		assertEquals(Integer.valueOf(0), profile.getErrorNumber());
		assertEquals("Update Mindo", profile.getError());
		assertNull(profile.getUserName());
	}

	@Test
	public void quizDataKeysAnswersByPositionAndDecodesText() throws IOException {
		QuizData quiz = new QuizData();
		// Answers are keyed by position from 1, text fields are URL-decoded with + as space, the
		// image URL is kept as written, and correct is matched without case, so "TRUE" marks
		// position 2 while "false" and "0" do not.
		quiz.setXml(xml("<question id=\"q9\" creditForRightAnswer=\"15\" isNewLevelOnRightAnswer=\"true\">"
				+ "<image time=\"4\" credit=\"Ann\">http://x/a%20b.png</image><text>Who+is+%C3%A9%3F</text><extra/>"
				+ "<answers time=\"8\"><answer id=\"31\" correct=\"false\">A+1</answer><answer id=\"32\" correct=\"TRUE\">B</answer>"
				+ "<answer id=\"33\" correct=\"0\">C</answer><answer id=\"34\" correct=\"false\">D</answer></answers>"
				+ "<disclaimer>Only+a+game</disclaimer></question>"));
		assertEquals("q9", quiz.questionId);
		assertEquals(15, quiz.creditForRightAnswer);
		assertTrue(quiz.isNewLevelOnRightAnswer);
		assertEquals(Integer.valueOf(4), quiz.displayImageTime);
		assertEquals(Integer.valueOf(8), quiz.displayAnswersTime);
		assertEquals("Ann", quiz.credit);
		assertEquals("http://x/a%20b.png", quiz.imgUrl);
		assertEquals("Who is \u00e9?", quiz.question);
		assertEquals("Only a game", quiz.disclaimer);
		assertEquals("A 1", quiz.answers.get(1).text);
		assertEquals(33, quiz.answers.get(3).id);
		assertEquals(Integer.valueOf(2), quiz.rightAswer);
		// setUserAnswer takes a position, here 2, the answer marked correct above.
		quiz.setUserAnswer(2);
		assertTrue(quiz.getUserAnswer().isCorrect);
	}

	@Test
	public void quizDataErrorRootOrBadAnswersThrowAndLeaveNoQuestion() {
		QuizData quiz = new QuizData();
		// An error root throws and leaves no question id and no answers.
		assertThrows(IOException.class, () -> quiz.setXml(xml("<error>no more questions</error>")));
		assertNull(quiz.questionId);
		assertTrue(quiz.answers.isEmpty());
		QuizData partly = new QuizData();
		// A non-numeric answers time such as "soon" also makes the parse throw.
		assertThrows(IOException.class, () -> partly.setXml(xml("<question id=\"q9\" creditForRightAnswer=\"15\">"
				+ "<image time=\"4\" credit=\"Ann\">http://x/a.png</image><answers time=\"soon\"></answers></question>")));
	}

	@Test
	public void torniersSkipEachChildWhole() throws IOException {
		Torniers torniers = Torniers.getInstance();
		torniers.getTorniers().clear();
		// The nested prize is skipped with its tornier, and the empty tornier still counts, so two
		// are listed.
		torniers.setXml(xml("<torniers><tornier><name>Cup</name><prize><coins>5</coins></prize></tornier><tornier/></torniers>"));
		assertEquals(Torniers.TorniersListStatus.Full, torniers.getStatus());
		assertEquals(2, torniers.getTorniers().size());
	}

	@Test
	public void productsReadDiscountAndEndFullOrInError() throws IOException {
		Products products = Products.getInstance();
		products.getProducts().clear();
		// A discount written with a percent sign parses, and the unknown empty element is skipped.
		products.setXml(xml("<products><product><name>Bag</name><price>10</price><discount>15%</discount>"
				+ "<priceAfterDiscount>8</priceAfterDiscount><tokens>400</tokens><productKey>coins_400</productKey><x/></product></products>"));
		assertEquals(Products.ProductsListStatus.Full, products.getStatus());
		Product bag = products.getProducts().get(0);
		assertEquals("Bag", bag.getProductName());
		assertEquals(8, bag.getProductPriceAfterDiscount());
		assertEquals(400, bag.getProductTokens());
		assertEquals("coins_400", bag.getSKU());
		// A discount that is not a number puts the list in Error status.
		products.setXml(xml("<products><product><discount>a lot</discount></product></products>"));
		assertEquals(Products.ProductsListStatus.Error, products.getStatus());
		// Cleared so the shared singleton does not carry this product into other tests.
		products.getProducts().clear();
	}

	@Test
	public void friendsParserReadsEveryProfileAndSkipsOthers() throws IOException {
		FriendsXmlParser parser = new FriendsXmlParser();
		// The note between the two profiles is skipped, and the second profile is told apart by
		// its changed unique id.
		parser.setXml(xml("<profiles>" + PROFILE + "<note>x</note>" + PROFILE.replace("u5", "u6") + "</profiles>"));
		assertEquals(2, parser.getFriendsList().size());
		assertEquals("u6", parser.getFriendsList().get(1).getUniqueId());
		assertTrue(parser.getFriendsList().get(0).isMindoMember());
	}
}
