/*
 * Drives the activity's login, score, leaderboard, feed and dialog calls against a Graph back end
 * whose players last for the whole process. The login dialog is answered by typing a player name
 * into it. Results are read back from the native calls and log lines that NativeLog collects. Each
 * test uses its own player names because scores posted in one test remain for the next.
 */
package com.zalterex.ike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.Session;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The Graph stand-in keeps its players for the process, so each test has its own players.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookHandlerTest {

	@Before
	public void launch() {
		// A session left open by an earlier test is closed, so each test starts logged out.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().close();
		}
		Robolectric.buildActivity(IkeActivity.class).setup();
	}

	@Test
	public void loginReadsTheOwnScoreAndLogoutClosesTheSession() {
		logIn("ann");
		// Posting 400 first gives ann a known score for the second login to read back.
		post(400);
		IkeActivity.requestLogin(false);
		idle();
		assertNull(Session.getActiveSession());

		// Clearing the log makes the next check see only the score read by the second login.
		ShadowLog.clear();
		logIn("ann");
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(List.of("onUserHighScoreRead(400)"), NativeLog.calls("onUserHighScoreRead"));
		// a lower score than the known one is not posted
		post(300);
		assertTrue(leaderBoard().contains(" ann 400"));
	}

	@Test
	public void scoreSentBeforeLoginIsPostedOnceThePlayerLogsIn() {
		IkeActivity.sendHighScore(0, 600);
		answerLogin("ben");
		assertTrue(leaderBoard().contains(" ben 600"));
	}

	@Test
	public void cancelledLoginDropsThePendingRequests() {
		IkeActivity.sendHighScore(0, 900);
		// An empty name cancels the dialog, which drops the queued score of 900, so the later
		// login as hal must not post it.
		answerLogin("");
		logIn("hal");
		assertFalse(leaderBoard().contains(" hal "));
	}

	@Test
	public void leaderBoardComesHighestFirstAndChallengesSuggestThoseBelow() {
		String[] players = { "cat", "dan", "eve", "fay" };
		for (int i = 0; i < players.length; i++) {
			logIn(players[i]);
			// This gives scores of 100, 300, 500 and 700 to cat, dan, eve and fay, each followed
			// by a logout.
			post(100 + 200 * i);
			IkeActivity.requestLogin(false);
			idle();
		}
		logIn("eve");
		String board = leaderBoard();
		// Each score ends with a comma or a closing bracket. Every score must be no higher than
		// the one before it, so the board runs highest first.
		Matcher score = Pattern.compile(" (\\d+)(,|\\))").matcher(board);
		int last = Integer.MAX_VALUE;
		while (score.find()) {
			int next = Integer.parseInt(score.group(1));
			assertTrue(board, next <= last);
			last = next;
		}

		IkeActivity.challengeFriends("Beat me", "Challenge", "");
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Logged in as eve with 500, the challenge lists the ids of cat and dan, who scored lower,
		// and neither eve nor fay.
		assertTrue(message, message.contains(id(board, "cat 100")) && message.contains(id(board, "dan 300")));
		assertFalse(message, message.contains(id(board, "eve 500")) || message.contains(id(board, "fay 700")));
	}

	@Test
	public void feedReachesTheGraphAndInvitesTheDialog() {
		logIn("gil");
		// the second post comes while the first one's permission request is still open
		IkeActivity.sendFeed("Hatched!", "Egg");
		IkeActivity.sendFeed("Grown!", "Egg");
		// Idling runs both posts and the permission request to their end before the Graph log is
		// read.
		idle();
		for (String message : List.of("Hatched!", "Grown!")) {
			assertTrue(message, NativeLog.lines("Graph").stream().anyMatch(
					line -> line.startsWith("POST me/feed") && line.contains(message) && line.contains("{\"id\":")));
		}

		IkeActivity.inviteFriends("Play with me", "Invite");
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("apprequests", shadowOf(invite).getTitle().toString());
		assertEquals("Play with me", shadowOf(invite).getMessage().toString());
		// Pressing the positive button closes the dialog, and the close is logged under JIKE.
		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(invite.isShowing());
		assertTrue(NativeLog.lines("JIKE").contains("Facebook dialog closed"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void logIn(String name) {
		IkeActivity.requestLogin(true);
		answerLogin(name);
	}

	/** Answers the login dialog with the player's name, or cancels it for "". */
	private static void answerLogin(String name) {
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(login).getView()).setText(name);
		login.getButton(name.isEmpty() ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
	}

	private static void post(int score) {
		IkeActivity.sendHighScore(0, score);
		idle();
	}

	private static String leaderBoard() {
		IkeActivity.requestLeaderBoard(0);
		idle();
		List<String> updates = NativeLog.calls("onNativeHighScoreUpdate");
		// The latest onNativeHighScoreUpdate line is the board that the last request produced.
		return updates.get(updates.size() - 1);
	}

	// the id of the leaderboard entry "name score"
	private static String id(String board, String entry) {
		// The id is the run of digits right before "name score", such as the number ahead of "cat
		// 100".
		Matcher id = Pattern.compile("(\\d+) " + entry).matcher(board);
		assertTrue(board, id.find());
		return id.group(1);
	}
}
