/*
 * Exercises the agent's message list, which opens from the my tab: paging, opening, deleting,
 * clearing, and routing a message to a screen by its kind. message inserts unread rows (msgStatus
 * 0) for userType 0 and agRegionId 101, the same keys used to check that the list was cleared.
 * messages signs in and opens the list, and rowWith finds a row by its tv_content text.
 */
package com.example.fubaagent.agent;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.example.agent.homepage.my.InformationActivity;
import com.example.agent.homepage.my.SystemInfoActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.ScheduleActivity;
import com.example.myremainsum.RecordActivity;
import com.example.salesman.waitDo.ShopDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgentMessagesTest extends AgentScreens {

	/** The message list reached from the my tab. */
	private static Activity messages() throws Exception {
		FragmentActivity a = agentIn(0);
		click(a, R.id.id_my);
		click(a, R.id.my_message);
		Activity list = Host.next();
		assertEquals(InformationActivity.class, list.getClass());
		return list;
	}

	private static AbsListView grid(Activity list) {
		return ((PullToRefreshGridView) list.findViewById(R.id.listView1)).getRefreshableView();
	}

	/** The row showing this content. */
	private static View rowWith(Activity list, String content) {
		AbsListView grid = grid(list);
		// Has the shadow build rows from the adapter, so getChildAt returns them before any layout
		// pass.
		shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			if (content.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
				return row;
			}
		}
		// null when no row shows the content, which is how a deleted message is proven gone.
		return null;
	}

	private static void message(int id, int type, int sendType, String content, String extra, String time) {
		Backend.insert("messages", Backend.obj("msgid", id, "userType", 0, "agRegionId", 101, "msgType", type, "msgSendType", sendType,
				"msgContent", content, "msgStatus", 0, "msgExtra", extra, "createDate", time));
	}

	@Test
	public void messagesPageOneOpensAndIsReadOneIsDeletedAndAllAreCleared() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Day is i % 9 + 1, so i = 0..8 gives days 1..9 and i = 9 wraps back to day 1, keeping
			// every date a valid single-digit day.
			message(20 + i, 3, 3, "通知" + i, "", "2024-04-0" + (i % 9 + 1) + " 08:00:00");
		}
		Activity list = messages();
		// The first page holds 10 rows; the fixture's messages plus these ten total 13, so one
		// pull up adds the last 3.
		assertEquals(10, grid(list).getAdapter().getCount());
		pullUp((PullToRefreshGridView) list.findViewById(R.id.listView1));
		assertEquals(13, grid(list).getAdapter().getCount());
		pullUp((PullToRefreshGridView) list.findViewById(R.id.listView1));
		// A further pull finds no more rows and only toasts.
		assertEquals("已加载所有数据了", toast());

		Host.click(rowWith(list, "系统将于今晚维护").findViewById(R.id.layout_info));
		Activity detail = startForResult(list);
		assertEquals(SystemInfoActivity.class, detail.getClass());
		String screen = Host.screen(detail);
		assertTrue(screen, screen.contains("消息类型：系统消息"));
		assertTrue(screen, screen.contains("2024-05-06 18:30:00"));
		// Opening a message marks it read (msgStatus 1).
		assertEquals(1, Backend.row("messages", "msgid", 2).optInt("msgStatus"));
		click(detail, R.id.image_back);
		deliver(list, detail);
		// On return the list reloads from the first page, back to 10 rows.
		assertEquals(10, grid(list).getAdapter().getCount());

		Host.click(rowWith(list, "您的提现申请已受理").findViewById(R.id.tv_delete));
		assertEquals("删除成功", toast());
		assertNull(Backend.row("messages", "msgid", 1));
		pullUp((PullToRefreshGridView) list.findViewById(R.id.listView1));
		// One deleted message leaves 13 - 1 = 12 rows after paging again.
		assertEquals(12, grid(list).getAdapter().getCount());
		assertNull(rowWith(list, "您的提现申请已受理"));

		click(list, R.id.title_name2);
		assertEquals("清空成功", toast());
		assertTrue(Backend.rows("messages", "userType", 0, "agRegionId", 101).isEmpty());
		assertEquals(0, grid(list).getAdapter().getCount());
	}

	@Test
	public void aMessageOpensTheScreenItsTypeNames() throws Exception {
		message(30, 1, 10, "本月账单已生成", "", "2024-05-07 08:00:00");
		message(31, 2, 6, "红包待审核", "5", "2024-05-07 09:00:00");
		message(32, 2, 9, "其他待办", "", "2024-05-07 10:00:00");
		Activity list = messages();
		String[] contents = {"您的提现申请已受理", "本月账单已生成", "红包待审核", "商户提交了新商品，请审核"};
		// Parallel to contents: the message at index i must request screens[i]; each
		// getNextStartedActivityForResult consumes its request.
		Class<?>[] screens = {RecordActivity.class, ScheduleActivity.class, RedpackDetailActivity.class,
				ShopDetailActivity.class};
		for (int i = 0; i < contents.length; i++) {
			Host.click(rowWith(list, contents[i]).findViewById(R.id.layout_info));
			assertEquals(screens[i].getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent()
					.getClassName());
		}
		// The next queued intent carries productId 2 in its shopDetail bundle.
		assertEquals(2, started().getBundleExtra("shopDetail").getInt("productId"));
		// Drains the queue so the null check that follows sees only what the next click requests.
		while (started() != null) {
		}
		Host.click(rowWith(list, "其他待办").findViewById(R.id.layout_info));
		assertNull(started());
		// A message kind with no screen still gets marked read.
		assertEquals(1, Backend.row("messages", "msgid", 32).optInt("msgStatus"));
	}
}
