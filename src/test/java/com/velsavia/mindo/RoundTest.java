package com.velsavia.mindo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavia.entities.UserProfile;
import com.velsavia.server.GameServer;

import org.junit.Test;

public class RoundTest extends AppTestCase {
	@Test
	public void rightAnswerRound() throws Exception {
		FacebookScreenActivity friends = login();
		waitFor(() -> friends.findViewById(R.id.FriendsList) != null);
		friends.startGameOnClick(friends.findViewById(R.id.FriendsList));
		QuestionActivity question = next(friends, QuestionActivity.class);
		assertEquals("Thanks to : Tester", ((TextView) question.findViewById(R.id.Credits)).getText().toString());
		assertTrue(((ImageView) question.findViewById(R.id.mainQuestionImage)).getDrawable() != null);
		waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("answerId=-2")));
		question.gotItOnClick(null);
		AnswerActivity answer = next(question, AnswerActivity.class);
		assertEquals("Which shape?", ((TextView) answer.findViewById(R.id.question)).getText().toString());
		answer.findViewById(R.id.answer2).performClick();
		ShowScoreActivity score = next(answer, ShowScoreActivity.class);
		waitFor(() -> score.findViewById(R.id.continueBtnShowScore).isEnabled());
		GameServer.Player player = server.player("7001");
		assertEquals(110, player.credits);
		assertEquals(2, UserProfile.getInstance().getLevel());
		System.out.println(server.requests);
	}
}
