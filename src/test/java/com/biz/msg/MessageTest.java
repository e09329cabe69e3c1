package com.biz.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.main.Gobal;
import com.biz.main.MoreWin8;
import com.biz.main.R;
import com.biz.main.SrvConn;
import com.biz.reg.Login;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J31: recent conversations, a conversation between two users, followed people, the new-message check. */
public class MessageTest extends ServerTest {

	private static JSONObject get(String query) throws Exception {
		return new JSONObject(new SrvConn().getJson(Gobal.ConnUrl + "data.php?type=user&" + query));
	}

	private static MsgIndex chat(String partner) {
		return start(MsgIndex.class, new Intent().putExtra("id", partner));
	}

	private static RelativeLayout talk(MsgIndex m) {
		return (RelativeLayout) m.findViewById(R.id.rl);
	}

	/** The texts of the conversation's bubbles and time labels, in order. */
	private static String shown(MsgIndex m) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < talk(m).getChildCount(); i++)
			if (talk(m).getChildAt(i) instanceof TextView)
				sb.append(((TextView) talk(m).getChildAt(i)).getText().toString().trim()).append('|');
		return sb.toString();
	}

	private static void say(MsgIndex m, String s) {
		int before = talk(m).getChildCount();
		type(m, R.id.input, s);
		click(m, R.id.send);
		until(() -> talk(m).getChildCount() == before + 4);
		assertEquals("", text(m, R.id.input));
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits for a list screen's row i and returns its view. */
	private static View row(ListView list, int i) {
		until(() -> rows(list) > i);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void sentMessageReachesTheOtherUserThroughNewCountListAndConversation() throws Exception {
		login("13800000001");
		MsgIndex a = chat("102");
		say(a, "你好，李四");

		login("13800000002");
		MoreWin8 home = start(MoreWin8.class, new Intent().putExtra("result", 0));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你的新的消息,请点击确认查看!", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MsgShow.class.getName(), next().getComponent().getClassName());

		MsgShow inbox = start(MsgShow.class);
		ListView list = (ListView) inbox.findViewById(R.id.list);
		View first = row(list, 0);
		assertEquals("张三", name(first));
		assertEquals("你好，李四", ((TextView) first.findViewById(R.id.type)).getText().toString());
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		Intent open = next();
		assertEquals(MsgIndex.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("id"));

		MsgIndex b = start(MsgIndex.class, open);
		until(() -> shown(b).endsWith("|你好，李四|"));
		say(b, "收到");

		login("13800000001");
		MsgIndex again = chat("102");
		until(() -> shown(again).matches("[^|]*\\|你好，李四\\|[^|]*\\|收到\\|"));
	}

	@Test
	public void followedPeopleAreListedSearchableAndOpenAConversation() throws Exception {
		login("13800000001");
		get("op=follow&follow_type=08&follow_id=201&session_id=" + Gobal.sessionid);
		get("op=follow&follow_type=06&follow_id=301&session_id=" + Gobal.sessionid);
		MsgShow inbox = start(MsgShow.class);
		click(inbox, R.id.msgnew);
		MsgPerson people = start(MsgPerson.class, next());
		ListView list = (ListView) people.findViewById(R.id.list);
		assertEquals("刘振华", name(row(list, 0)));
		assertEquals("王建国", name(row(list, 1)));

		type(people, R.id.sreachtext, "王");
		click(people, R.id.sreachbutton);
		until(() -> rows(list) == 1);
		View found = row(list, 0);
		assertEquals("王建国", name(found));
		list.performItemClick(found, list.getHeaderViewsCount(), 0);
		assertEquals("201", next().getStringExtra("id"));
	}

	@Test
	public void emptyMessageIsNotSentAndSendingLoggedOutAsksForLogin() throws Exception {
		login("13800000001");
		MsgIndex m = chat("102");
		click(m, R.id.send);
		until(() -> true);
		assertEquals(0, get("op=pm_content&to_userid=102&session_id=" + Gobal.sessionid).getInt("count"));
		assertEquals(0, talk(m).getChildCount());

		Gobal.sessionid = "";
		MsgIndex out = chat("102");
		type(out, R.id.input, "hello");
		click(out, R.id.send);
		assertEquals("请先登陆!", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), next().getComponent().getClassName());
		assertNull(next());
	}
}
