// Backend stand-in (a small replacement for the app's real server, which can't be had here): one store's overview.
package backend;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a salesman sees of one store (requests call it storeId): the red packets it bought and
 * published, one packet's deliveries per store, its products and its business licence.
 *
 * Tables: redbags (the store's packets, see RedPacketApi), redbagPurchases (merchantId,
 * redBagName, redBagPic, money, buyRedbagCount, createDate), redbagDeliveries (redbagId,
 * merchantId of the store that gave it out, count, getCount, yinCount), products (see TodoApi),
 * merchants (cpLicense).
 */
public final class ShopApi {
	private ShopApi() {
	}

	public static void register() {
		Backend.on("/app/agent/agentCorpRedbagD", ShopApi::counts);
		Backend.on("/app/agent/selectCorpRedBagForBuy", ShopApi::bought);
		Backend.on("/app/UserBonus/findRedBagCounList", ShopApi::published);
		Backend.on("/app/agent/CorpRbDetail", ShopApi::deliveries);
		Backend.on("/app/agentProduct/selectProductByStoreId", ShopApi::products);
		Backend.on("/app/UserBonus/selectCplicense", ShopApi::licence);
	}

	/** POST agentCorpRedbagD {storeId}: {count: published, buyCount: bought}. */
	static JSONObject counts(Request req) throws Exception {
		Object store = req.value("storeId");
		return Backend.ok("查询成功", Backend.obj("count", Backend.rows("redbags", "merchantId", store).size(),
				"buyCount", Backend.rows("redbagPurchases", "merchantId", store).size()));
	}

	/** POST selectCorpRedBagForBuy {storeId, pageIndex, pageSize}. */
	static JSONObject bought(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		if (m == null) {
			return Backend.fail(0, "商户不存在");
		}
		JSONArray out = new JSONArray();
		for (JSONObject p : Backend.page(Backend.rows("redbagPurchases", "merchantId", req.value("storeId")), req.pageIndex(), req.pageSize())) {
			JSONObject o = Backend.pick(p, "money", "redBagName", "buyRedbagCount", "createDate");
			o.put("redBagPic", RedPacketApi.picture(p.optString("redBagPic")));
			o.put("storeName", m.optString("merchantName"));
			out.put(o);
		}
		return Backend.ok("查询成功", out);
	}

	/** POST findRedBagCounList {storeId, pageSize, pageIndex}: the store's red packets, newest first. */
	static JSONObject published(Request req) throws Exception {
		return RedPacketApi.page(req, Backend.rows("redbags", "merchantId", req.value("storeId")));
	}

	/** POST CorpRbDetail {redbagId, pageIndex, pageSize}: per store, how many were put, taken and used. */
	static JSONObject deliveries(Request req) throws Exception {
		List<JSONObject> rows = Backend.rows("redbagDeliveries", "redbagId", req.value("redbagId"));
		JSONArray out = new JSONArray();
		for (JSONObject d : Backend.page(rows, req.pageIndex(), req.pageSize())) {
			JSONObject m = MerchantApi.merchant(d.opt("merchantId"));
			JSONObject o = Backend.pick(d, "count", "getCount", "yinCount");
			o.put("storename", m == null ? "" : m.optString("merchantName"));
			out.put(o);
		}
		return Backend.ok("查询成功", out);
	}

	/** POST selectProductByStoreId {storeId, pageIndex, pageSize}: the store's products, newest first. */
	static JSONObject products(Request req) throws Exception {
		return TodoApi.productPage(req, MoneyApi.newestFirst(Backend.rows("products", "merchantId", req.value("storeId")), "productId"));
	}

	/** POST selectCplicense {storeId}: {data:[{cplicense}]} (empty without a licence). */
	static JSONObject licence(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		JSONArray out = new JSONArray();
		if (m != null && !m.optString("cpLicense", "").isEmpty()) {
			out.put(Backend.obj("cplicense", m.optString("cpLicense")));
		}
		return Backend.ok("查询成功", out);
	}
}
