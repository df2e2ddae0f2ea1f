/*
 * Walks the salesman's to-do tab through its two lists, red-packet requests and product reviews.
 * Each item is opened and approved or refused, then the test checks its Backend status and the
 * shrinking list. A final refresh of the packet list leaves the shell's badge hidden once nothing
 * remains.
 */
package com.example.fubaagent;

import android.support.v4.app.FragmentActivity;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.example.salesman.SalesmanActivity;
import com.example.salesman.waitDo.SaleShopFragment;
import com.example.salesman.waitDo.SalemanWaitdoDetailActivity;
import com.example.salesman.waitDo.SalesmanwaitdoFragment;
import com.example.salesman.waitDo.ShopDetailActivity;

import org.junit.Test;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The salesman's to-do tab: red-packet and product reviews, and the count. */
public class SalesmanTodoTest extends RedPacketTests {

	@Test
	public void todoTabHandlesPacketsAndProductsAndTheCountDrops() throws Exception {
		// The seed gives three to-dos: two red packet requests and one product.
		FragmentActivity main = (FragmentActivity) salesman("13900000001", "123456", 0);
		assertEquals("3", SalesmanActivity.badgeView.getText().toString());
		click(main, R.id.id_system);
		SalesmanwaitdoFragment packets = fragment(main, SalesmanwaitdoFragment.class);
		ListView list = list(packets);
		assertEquals(2, rows(list));
		String shown = Host.screen(main);
		assertTrue(shown, shown.contains("南山小厨 申请下架10.00元现金红包"));
		assertTrue(shown.contains("南山小厨 发放了20.00元现金红包,1000个"));

		row(list, 1);
		Activity detail = Host.next();
		assertEquals(SalemanWaitdoDetailActivity.class, detail.getClass());
		// Refusing the takedown sets red packet 5 to status 2, and after returning the list drops
		// to one row.
		click(detail, R.id.btn_no); // 下架不通过
		assertEquals(2, bag(5).getInt("status"));
		back(main, detail);
		assertEquals(1, rows(list));

		row(list, 1);
		detail = Host.next();
		assertTrue(Host.screen(detail).contains("红包面额：￥20.00"));
		// Approving the issue sets red packet 1 to status 1 and empties the list.
		click(detail, R.id.btn_yes);
		assertEquals(1, bag(1).getInt("status"));
		back(main, detail);
		assertEquals(0, rows(list));

		ListView products = list(fragment(main, SaleShopFragment.class));
		assertEquals(1, rows(products));
		row(products, 1);
		Activity product = Host.next();
		assertEquals(ShopDetailActivity.class, product.getClass());
		assertTrue(Host.screen(product).contains("双人套餐"));
		// Approving the product sets it to status 1 and leaves it for the agent's review.
		click(product, R.id.btn_yes);
		assertEquals("审核通过，等待代理商审核", toast());
		assertEquals(1, product(1).getInt("status"));
		back(main, product);
		assertEquals(0, rows(products));

		// After the packet list is refreshed with no to-do left, the badge is GONE.
		pull(pull(packets), false);
		assertEquals(View.GONE, SalesmanActivity.badgeView.getVisibility());
	}
}
