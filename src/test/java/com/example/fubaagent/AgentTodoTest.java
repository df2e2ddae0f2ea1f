/*
 * Covers the agent's to-dos on two homes. The first is the newer home's wait tab, where packet
 * requests and a product are approved or rejected until the red badge goes. The second is the
 * older home's waitdo tile, reached by an agent left with one region. After each action the
 * Backend row's status is checked, then the list count on return.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.agent.homepage.HomepageActivity;
import com.example.agent.homepage.waitdo.RedBFragment;
import com.example.agent.homepage.waitdo.ShopFragment;
import com.example.agent.homepage.waitdo.WaitdoActivity;
import com.example.agent.homepage.waitdo.WaitdoDetailActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.salesman.waitDo.ShopDetailActivity;
import com.example.salesman.waitDo.ShopNoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The agent's to-dos: the wait tab and the older waitdo tile. */
public class AgentTodoTest extends RedPacketTests {

	@Test
	public void waitTabHandlesPacketsAndProductsAndTheBadgeGoes() throws Exception {
		FragmentActivity agent = (FragmentActivity) agent("13800000001", "123456", 0);
		// The red dot shows while packets or products wait, and it is gone at the end once both
		// lists are empty.
		assertEquals(View.VISIBLE, agent.findViewById(R.id.red).getVisibility());
		click(agent, R.id.id_wait);
		RedBFragment packets = fragment(agent, RedBFragment.class);
		ListView list = list(packets);
		assertEquals(2, rows(list));
		String shown = Host.screen(agent);
		assertTrue(shown, shown.contains("海岸咖啡 申请下架25.00元实物红包"));
		assertTrue(shown.contains("南山小厨 发放了58.00元实物红包,600个"));

		// Row 1 is 海岸咖啡's takedown request, packet 6: approving sets status 3 and leaves one row.
		row(list, 1);
		Activity detail = Host.next();
		assertEquals(WaitdoDetailActivity.class, detail.getClass());
		click(detail, R.id.btn_yes); // 下架通过
		assertEquals(3, bag(6).getInt("status"));
		back(agent, detail);
		assertEquals(1, rows(list));

		// Row 1 is now 南山小厨's packet 2: rejecting with an option and typed text sets status 4 and
		// empties the list.
		row(list, 1);
		detail = Host.next();
		click(detail, R.id.btn_no);
		Activity reason = Host.next();
		assertEquals(RefusedReasonActivity.class, reason.getClass());
		click(reason, R.id.radio1);
		type(reason, R.id.editText1, "图片与实物不符");
		click(reason, R.id.btn_sure);
		assertEquals(4, bag(2).getInt("status"));
		back(detail, reason);
		back(agent, detail);
		assertEquals(0, rows(list));

		ListView products = list(fragment(agent, ShopFragment.class));
		assertEquals(1, rows(products));
		row(products, 1);
		Activity product = Host.next();
		assertEquals(ShopDetailActivity.class, product.getClass());
		assertTrue(Host.screen(product).contains("拿铁两杯"));
		click(product, R.id.btn_no);
		Activity no = Host.next();
		assertEquals(ShopNoActivity.class, no.getClass());
		click(no, R.id.shop_no_sure);
		// The product refusal needs typed text, and an empty box only toasts.
		assertEquals("请输入拒绝原因", toast());
		type(no, R.id.shop_no_reason, "价格不实");
		click(no, R.id.shop_no_sure);
		assertEquals(3, product(2).getInt("status"));
		// The typed reason is stored unchanged in the product's backup field, alongside status 3.
		assertEquals("价格不实", product(2).getString("backup"));
		back(product, no);
		back(agent, product);
		assertEquals(0, rows(products));
		assertEquals(View.GONE, agent.findViewById(R.id.red).getVisibility());
	}

	@Test
	public void olderHomeWaitdoTileApproves() throws Exception {
		// an agent of one region goes to the older home from the identity screen
		Backend.table("regions").remove(Backend.row("regions", "agRegionId", 102));
		// With region 102 removed the agent has one region. The first sign-in still picks it, and
		// afterwards a second tap on the agent button opens HomepageActivity.
		Activity identity = identity();
		click(identity, R.id.btn_agent);
		Activity login = Host.next();
		type(login, R.id.edt_phone, "13800000001");
		type(login, R.id.edt_password, "123456");
		click(login, R.id.btn_login);
		Activity areas = Host.next();
		row((AbsListView) areas.findViewById(R.id.gird_address), 0);
		// Takes the screen the region pick started, so the next Host.next returns the older home.
		Host.next();
		click(identity, R.id.btn_agent);
		Activity home = Host.next();
		assertEquals(HomepageActivity.class, home.getClass());
		click(home, R.id.waitdo);
		Activity waitdo = Host.next();
		assertEquals(WaitdoActivity.class, waitdo.getClass());
		PullToRefreshGridView grid = waitdo.findViewById(R.id.listView1);
		assertEquals(2, grid.getRefreshableView().getCount());
		// Approving from the tile's grid matches the newer wait tab: the same toast, status 2, and
		// one entry left.
		row(grid.getRefreshableView(), 1);
		Activity detail = Host.next();
		assertEquals(WaitdoDetailActivity.class, detail.getClass());
		click(detail, R.id.btn_yes);
		assertEquals("审核通过，红包开始投放", toast());
		assertEquals(2, bag(2).getInt("status"));
		back(waitdo, detail);
		assertEquals(1, grid.getRefreshableView().getCount());

		// a pull for the next page, then the tile again: page 1 once more
		pull(grid, true);
		// A fresh tile screen shows the single entry again, so the earlier next-page pull does not
		// carry over.
		waitdo.finish();
		click(home, R.id.waitdo);
		waitdo = Host.next();
		assertEquals(1, ((PullToRefreshGridView) waitdo.findViewById(R.id.listView1)).getRefreshableView().getCount());
	}
}
