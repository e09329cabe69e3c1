/*
 * Drives the chat screens against the test server: MsgIndex opens a conversation with the partner
 * id passed in the "id" extra, MsgShow lists recent conversations, and MsgPerson lists followed
 * people. The helpers read the conversation container R.id.rl. Each send adds four children to it,
 * two of which are TextViews: a time label and the message text. Calling login between steps
 * switches the session, so one test can play both sides of a conversation.
 */
package com.biz.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.func.Rows;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.reg.Login;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J31: recent conversations, a conversation between two users, followed people (the new-message check is in HomeTest). */
public class MessageTest extends ServerTest {
	/**
	 * The toast that menu item 5 gives on every screen; comparing against it shows the menu is
	 * wired.
	 */
	private static final String UPDATE = "检测到有新版本,请转到设置界面更新软件!";

	private static MsgIndex chat(String partner) {
		return start(MsgIndex.class, new Intent().putExtra("id", partner));
	}

	private static RelativeLayout talk(MsgIndex m) {
		return (RelativeLayout) m.findViewById(R.id.rl);
	}

	/** The texts of the conversation's bubbles and time labels, in order. */
	private static String shown(MsgIndex m) {
		// Only TextView children count, each trimmed and ended with '|', so a time label and a
		// message read as "time|text|".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < talk(m).getChildCount(); i++)
			if (talk(m).getChildAt(i) instanceof TextView)
				sb.append(((TextView) talk(m).getChildAt(i)).getText().toString().trim()).append('|');
		return sb.toString();
	}

	/**
	 * Sends s and waits until four views have been added to the conversation, so a send that never
	 * lands makes until time out. A successful send must also leave the input box empty.
	 */
	private static void say(MsgIndex m, String s) {
		int before = talk(m).getChildCount();
		type(m, R.id.input, s);
		click(m, R.id.send);
		until(() -> talk(m).getChildCount() == before + 4);
		assertEquals("", text(m, R.id.input));
	}

	@Test
	public void sentMessageReachesTheOtherUserThroughListAndConversation() throws Exception {
		login("13800000001");
		MsgIndex a = chat("102");
		assertEquals(UPDATE, laterToast(() -> shadowOf(a).clickMenuItem(5)));
		// At this point the first user's conversation with id 102 holds this one message.
		say(a, "你好，李四");

		login("13800000002");
		MsgShow inbox = start(MsgShow.class);
		assertEquals(UPDATE, laterToast(() -> shadowOf(inbox).clickMenuItem(5)));
		// The newest conversation comes first, titled with the sender's name; R.id.type holds its
		// last message.
		assertEquals("张三", Rows.titles(inbox).get(0));
		assertEquals("你好，李四", ((TextView) Rows.row(Rows.list(inbox), 0).findViewById(R.id.type)).getText().toString());
		Intent open = Rows.tap(inbox, 0);
		assertEquals(MsgIndex.class.getName(), open.getComponent().getClassName());
		// The row opens MsgIndex with the sender's id, so the second user can answer the first.
		assertEquals("101", open.getStringExtra("id"));

		MsgIndex b = start(MsgIndex.class, open);
		until(() -> shown(b).endsWith("|你好，李四|"));
		say(b, "收到");

		login("13800000001");
		MsgIndex again = chat("102");
		// Back as the first user, the conversation holds both messages in order, each preceded by
		// its time label.
		until(() -> shown(again).matches("[^|]*\\|你好，李四\\|[^|]*\\|收到\\|"));
	}

	@Test
	public void quickSendsKeepTheirOwnTextAndAFailedOneGoesBackToTheBox() throws Exception {
		login("13800000001");
		MsgIndex m = chat("102");
		type(m, R.id.input, "一");
		click(m, R.id.send);
		type(m, R.id.input, "二");
		click(m, R.id.send);
		// Both sends go out before either answers; eight children is four per message. The order
		// check shows each bubble kept the text it was sent with, not whatever the box held later.
		until(() -> talk(m).getChildCount() == 8);
		assertTrue(shown(m).matches("[^|]*\\|一\\|[^|]*\\|二\\|"));

		// Id 999 has no account on the server, so the send fails and the typed text is put back in
		// the box.
		MsgIndex nobody = chat("999");
		type(nobody, R.id.input, "hello");
		click(nobody, R.id.send);
		until(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("hello", text(nobody, R.id.input));
	}

	@Test
	public void followedPeopleAreListedSearchableAndOpenAConversation() throws Exception {
		login("13800000001");
		get("data.php?type=user&op=follow&follow_type=08&follow_id=201&session_id=" + Gobal.sessionid);
		get("data.php?type=user&op=follow&follow_type=06&follow_id=301&session_id=" + Gobal.sessionid);
		MsgShow inbox = start(MsgShow.class);
		// R.id.msgnew starts MsgPerson; next() returns that intent and start replays it.
		click(inbox, R.id.msgnew);
		MsgPerson people = start(MsgPerson.class, next());
		assertEquals(Arrays.asList("刘振华", "王建国"), Rows.titles(people));
		assertEquals(UPDATE, laterToast(() -> shadowOf(people).clickMenuItem(5)));

		type(people, R.id.sreachtext, "王");
		click(people, R.id.sreachbutton);
		// The search narrows the list to the one name containing the typed character, and
		// Rows.rows waits for exactly one row.
		assertEquals(Arrays.asList("王建国"), Rows.now(Rows.rows(people, 1)));
		assertEquals("201", Rows.tap(people, 0).getStringExtra("id"));
	}

	@Test
	public void emptyMessageIsNotSentAndSendingLoggedOutAsksForLogin() throws Exception {
		login("13800000001");
		MsgIndex m = chat("102");
		click(m, R.id.send);
		// A condition that is true at once only lets pending work run, so any request from the
		// empty send would have reached the server.
		until(() -> true);
		assertEquals(0, get("data.php?type=user&op=pm_content&to_userid=102&session_id=" + Gobal.sessionid).getInt("count"));
		assertEquals(0, talk(m).getChildCount());

		// Clearing the session makes the app treat the user as logged out. The send then only
		// shows a toast and starts Login, and no further screen follows.
		Gobal.sessionid = "";
		MsgIndex out = chat("102");
		type(out, R.id.input, "hello");
		click(out, R.id.send);
		assertEquals("请先登陆!", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), next().getComponent().getClassName());
		assertNull(next());
	}
}
