// Backend stand-in (a small replacement for the app's real server, which can't be had here): merchants.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merchants as the agent and the salesman see them: the lists by state with their filters and
 * counts (the same lists give the income's new merchants and the merchants a salesman picks for a
 * red packet), the store categories, the details, renaming, the licence code, the address, the
 * confidential documents, disabling, deleting and restoring.
 *
 * Tables read: merchants, salesmen, regions, storeTypes, meals. A merchant's settledState:
 * 3 settled, 5 waiting (not yet claimed by a salesman), 4 disabled, 2 under audit.
 * Optional merchant fields (defaults when absent): storeSort/storeSortSmall (category mainId and
 * typeId), per (average spend), lat, lng, details, openTime, carPlace (1 parking), storeTel,
 * storeImg1..5, storePic, cpLicense, cardFace, cardNoface, businessLicenseCoding, salesCharge,
 * discount, feeId, mealId, payState, remark.
 */
public final class MerchantApi {
	private MerchantApi() {
	}

	public static void register() {
		Backend.on("/app/storeType/selectStoreType", MerchantApi::storeTypes);
		Backend.on("/app/agent/selectAgentCorpLike", MerchantApi::agentList);
		Backend.on("/app/agent/CountAgentCorpLike", MerchantApi::agentCount);
		Backend.on("/app/SalesmansSelectLike", MerchantApi::salesmanList);
		Backend.on("/app/agent/CountSalemanCorpLike", MerchantApi::salesmanCount);
		Backend.on("/app/agent/selectAgentCorpDetails", MerchantApi::details);
		Backend.on("/app/salemanModifyStoreInfo", MerchantApi::rename);
		Backend.on("/app/agent/updatecorpbusinesslicensecoding", MerchantApi::licenceCode);
		Backend.on("/app/salemanModifyStoreAddress", MerchantApi::address);
		Backend.on("/app/selectStoreImg", MerchantApi::documents);
		Backend.on("/app/salemanModifyStoreImg", MerchantApi::replaceDocument);
		Backend.on("/app/agent/AgentDeleteCorp", MerchantApi::disableOrDelete);
		Backend.on("/app/agent/AgentReCorp", MerchantApi::restore);
	}

	static JSONObject merchant(Object id) {
		return Backend.row("merchants", "merchantId", id);
	}

	/** The area code of a merchant (its own regionId, else its agent region's). */
	static String areaCode(JSONObject m) {
		if (m.has("regionId")) {
			return m.optString("regionId");
		}
		JSONObject r = Backend.row("regions", "agRegionId", m.opt("agRegionId"));
		return r == null ? "" : r.optString("regionId");
	}

	// ------------------------------------------------------------------ categories

	/**
	 * POST selectStoreType {state}: {data:{keys:[main names], "<main name>":[{typeName, typeId,
	 * mainId}]}} (the merchant filters, the store form, the income filter, the ad's consume habits,
	 * the priority-merchant filter).
	 */
	static JSONObject storeTypes(Request req) throws Exception {
		Map<String, JSONArray> groups = new LinkedHashMap<>();
		for (JSONObject t : Backend.table("storeTypes")) {
			JSONArray g = groups.get(t.optString("mainName"));
			if (g == null) {
				g = new JSONArray();
				groups.put(t.optString("mainName"), g);
			}
			g.put(Backend.pick(t, "typeName", "typeId", "mainId"));
		}
		JSONObject data = new JSONObject();
		data.put("keys", new JSONArray(groups.keySet()));
		for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
			data.put(e.getKey(), e.getValue());
		}
		return Backend.ok("查询成功", data);
	}

	static String typeName(JSONObject m) {
		JSONObject t = Backend.row("storeTypes", "typeId", m.opt("storeSortSmall"));
		return t == null ? "" : t.optString("typeName");
	}

	// ------------------------------------------------------------------ lists and counts

	/**
	 * The merchants a list request selects: state; the agent's region (agentRegionId) or the
	 * salesman (salemanId) or, for waiting ones, the area (areaId); category (storeSort,
	 * storeSortSmall; 0 = any); name (storeName, part of it); entry date from overTime to
	 * lessTime (yyyy-MM-dd, both days included; an empty one is open). Sorted by distance when
	 * distanceSort is 1, else newest first.
	 */
	static List<JSONObject> select(Request req) {
		int state = req.integer(0, "settledState");
		Object region = req.value("agentRegionId");
		int saleman = req.integer(0, "salemanId");
		String area = req.str("areaId");
		int sort = req.integer(0, "storeSort");
		int small = req.integer(0, "storeSortSmall");
		String name = req.strOr("", "storeName").trim();
		String from = req.str("overTime");
		String to = req.str("lessTime");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : Backend.table("merchants")) {
			if (m.optInt("settledState") != state
					|| region != null && !Backend.same(m.opt("agRegionId"), region)
					|| saleman != 0 && state != 5 && m.optInt("salemanId") != saleman
					|| area != null && !area.equals(areaCode(m))
					|| sort != 0 && m.optInt("storeSort") != sort
					|| small != 0 && m.optInt("storeSortSmall") != small
					|| !m.optString("merchantName").contains(name)) {
				continue;
			}
			String d = day.format(m.optLong("createTime"));
			if (from != null && !from.isEmpty() && d.compareTo(from) < 0 || to != null && !to.isEmpty() && d.compareTo(to) > 0) {
				continue;
			}
			out.add(m);
		}
		double lat = req.number(0, "lat");
		double lng = req.number(0, "lng");
		if (req.integer(0, "distanceSort") == 1) {
			out.sort(Comparator.comparingDouble(m -> distance(m, lat, lng)));
		} else {
			out.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("createTime")).reversed());
		}
		return out;
	}

	/** Kilometres between the merchant and the point, two decimals. */
	static double distance(JSONObject m, double lat, double lng) {
		double la1 = Math.toRadians(lat);
		double la2 = Math.toRadians(m.optDouble("lat", 0));
		double dla = la2 - la1;
		double dlo = Math.toRadians(m.optDouble("lng", 0) - lng);
		double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return Backend.round2(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	static JSONObject listRow(JSONObject m, double lat, double lng) throws Exception {
		JSONObject s = Backend.row("salesmen", "salemanId", m.opt("salemanId"));
		JSONObject o = new JSONObject();
		o.put("merchantId", String.valueOf(m.optInt("merchantId")));
		o.put("merchantName", m.optString("merchantName"));
		o.put("imgUrl", m.optString("imgUrl", ""));
		o.put("enterTime", m.optLong("createTime"));
		o.put("salemanName", s == null ? "" : s.optString("salemanName"));
		o.put("address", m.optString("address", ""));
		o.put("street", m.optString("street", ""));
		o.put("per", m.optString("per", "0"));
		o.put("distance", distance(m, lat, lng));
		return o;
	}

	static JSONObject listReply(Request req) throws Exception {
		double lat = req.number(0, "lat");
		double lng = req.number(0, "lng");
		JSONArray out = new JSONArray();
		for (JSONObject m : Backend.page(select(req), req.pageIndex(), req.pageSize())) {
			out.put(listRow(m, lat, lng));
		}
		return Backend.ok("查询成功", out);
	}

	/** POST selectAgentCorpLike: the agent's merchants of one state (waiting ones by area); the income's new merchants. */
	static JSONObject agentList(Request req) throws Exception {
		return listReply(req);
	}

	/** POST CountAgentCorpLike: how many the same filters select. */
	static JSONObject agentCount(Request req) throws Exception {
		return Backend.ok("查询成功", select(req).size());
	}

	/**
	 * POST SalesmansSelectLike: the salesman's merchants of one state (waiting ones by area); the
	 * salesman's new merchants; the settled ones a red packet may be made for.
	 */
	static JSONObject salesmanList(Request req) throws Exception {
		if (req.integer(0, "settledState") == 0) {
			return Backend.fail(0, "请选择商户状态");
		}
		return listReply(req);
	}

	/** POST CountSalemanCorpLike. */
	static JSONObject salesmanCount(Request req) throws Exception {
		return Backend.ok("查询成功", select(req).size());
	}

	// ------------------------------------------------------------------ details and edits

	/** POST selectAgentCorpDetails {corpStoreId}: {data:[{...}]} (empty when unknown). */
	static JSONObject details(Request req) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject m = merchant(req.value("corpStoreId", "storeId"));
		if (m != null) {
			out.put(detailRow(m));
		}
		return Backend.ok("查询成功", out);
	}

	static JSONObject detailRow(JSONObject m) throws Exception {
		JSONObject meal = Backend.row("meals", "feeId", m.optInt("feeId", 0));
		if (meal == null) {
			meal = new JSONObject();
		}
		JSONObject o = new JSONObject();
		o.put("corpStoreId", m.optInt("merchantId"));
		o.put("storeName", m.optString("merchantName"));
		o.put("region", m.optString("address", ""));
		o.put("street", m.optString("street", ""));
		o.put("details", m.optString("details", ""));
		o.put("storeTypeTwo", typeName(m));
		o.put("onpenTime", m.optString("openTime", ""));
		o.put("isCar", m.optInt("carPlace", 0) == 1 ? 1 : 0);
		o.put("storeTel", m.optString("storeTel", ""));
		o.put("cpAccount", m.optString("cpAccount", ""));
		o.put("businessLicenseCoding", m.optString("businessLicenseCoding", ""));
		o.put("per", m.has("per") ? m.optString("per") : "null");
		o.put("storeOne", m.optString("storeImg1", ""));
		o.put("storeTwo", m.optString("storeImg2", ""));
		o.put("storeThree", m.optString("storeImg3", ""));
		o.put("storeFour", m.optString("storeImg4", ""));
		o.put("storeFive", m.optString("storeImg5", ""));
		o.put("storePic", m.optString("storePic", ""));
		o.put("salesCharge", String.valueOf(m.optDouble("salesCharge", 0)));
		o.put("discount", m.optDouble("discount", 0));
		o.put("feeId", m.optInt("feeId", 0));
		o.put("feeName", meal.optString("feeName", "无"));
		o.put("feeDetail", meal.optString("feeDetail", ""));
		o.put("iphoneFlag", m.optInt("iphoneFlag", 0));
		o.put("rewardMoney", meal.optString("rewardMoney", "0"));
		o.put("totalMoney", m.optString("totalMoney", meal.optString("payMoney", "0")));
		o.put("backMoney", meal.optString("backMoney", "0"));
		o.put("backNum", meal.optString("backNum", "0"));
		o.put("rechargeMoney", meal.optString("rechargeMoney", "0"));
		o.put("skipState", m.optInt("skipState", 0));
		o.put("mealId", m.has("mealId") ? m.optString("mealId") : "null");
		o.put("payState", m.optInt("payState", 0));
		o.put("remark", m.optString("remark", ""));
		return o;
	}

	/** POST salemanModifyStoreInfo {storeId, storeName, regionId (agRegionId)}. */
	static JSONObject rename(Request req) throws Exception {
		JSONObject m = merchant(req.value("storeId"));
		String name = req.strOr("", "storeName").trim();
		if (m == null || req.has("regionId") && !Backend.same(m.opt("agRegionId"), req.value("regionId"))) {
			return Backend.fail(0, "商户不存在");
		}
		if (name.isEmpty()) {
			return Backend.fail(0, "商户名不能为空");
		}
		for (JSONObject o : Backend.rows("merchants", "agRegionId", m.opt("agRegionId"), "merchantName", name)) {
			if (o != m) {
				return Backend.fail(0, "该商户名已存在");
			}
		}
		m.put("merchantName", name);
		return Backend.ok("修改成功", null);
	}

	/** GET updatecorpbusinesslicensecoding/{merchantId}/{code}. */
	static JSONObject licenceCode(Request req) throws Exception {
		JSONObject m = merchant(req.tail(0));
		String code = req.tail(1) == null ? "" : req.tail(1).trim();
		if (m == null) {
			return Backend.fail(0, "商户不存在");
		}
		if (code.isEmpty()) {
			return Backend.fail(0, "营业执照编码不能为空");
		}
		m.put("businessLicenseCoding", code);
		return Backend.ok("修改成功", null);
	}

	/** POST salemanModifyStoreAddress {storeId, salemanId, province, city, area, street}: the salesman's own store. */
	static JSONObject address(Request req) throws Exception {
		JSONObject m = merchant(req.value("storeId"));
		if (m == null || !Backend.same(m.opt("salemanId"), req.value("salemanId"))) {
			return Backend.fail(0, "只能修改自己的商户");
		}
		String street = req.strOr("", "street").trim();
		if (street.isEmpty()) {
			return Backend.fail(0, "地址不能为空");
		}
		m.put("address", req.strOr("", "province") + req.strOr("", "city") + req.strOr("", "area"));
		m.put("street", street);
		m.put("details", "");
		return Backend.ok("地址修改成功", null);
	}

	/** POST selectStoreImg {storeId}: the licence and identity photos. */
	static JSONObject documents(Request req) throws Exception {
		JSONObject m = merchant(req.value("storeId"));
		if (m == null) {
			return Backend.fail(0, "商户不存在");
		}
		return Backend.ok("查询成功", Backend.obj("cardFace", m.optString("cardFace", ""),
				"cardNoface", m.optString("cardNoface", ""), "cpLicense", m.optString("cpLicense", "")));
	}

	/** POST salemanModifyStoreImg {regionId, storeId, imgUrl, imgType (3 licence, 1 ID front, 2 ID back)}. */
	static JSONObject replaceDocument(Request req) throws Exception {
		JSONObject m = merchant(req.value("storeId"));
		String url = req.strOr("", "imgUrl");
		String field = new String[] {null, "cardFace", "cardNoface", "cpLicense"}[Math.max(0, Math.min(3, req.integer(0, "imgType")))];
		if (m == null || !Backend.same(m.opt("agRegionId"), req.value("regionId"))) {
			return Backend.fail(0, "商户不存在");
		}
		if (field == null || url.isEmpty()) {
			return Backend.fail(0, "图片类型错误");
		}
		m.put(field, url);
		return Backend.ok("修改成功", null);
	}

	/** POST AgentDeleteCorp {storeId, remark, delFlag (0 disable, 1 delete)}. */
	static JSONObject disableOrDelete(Request req) throws Exception {
		JSONObject m = merchant(req.value("storeId"));
		if (m == null) {
			return Backend.fail(0, "商户不存在");
		}
		if (req.strOr("", "remark").trim().isEmpty()) {
			return Backend.fail(0, "请填写原因");
		}
		if (req.integer(0, "delFlag") == 1) {
			Backend.table("merchants").remove(m);
			return Backend.ok("删除成功", null);
		}
		if (m.optInt("settledState") != 3) {
			return Backend.fail(0, "只能禁用已入驻的商户");
		}
		m.put("settledState", 4);
		m.put("remark", req.str("remark"));
		return Backend.ok("禁用成功", null);
	}

	/** POST AgentReCorp {storeId}: a disabled merchant is settled again. */
	static JSONObject restore(Request req) throws Exception {
		JSONObject m = merchant(req.value("storeId"));
		if (m == null || m.optInt("settledState") != 4) {
			return Backend.fail(0, "该商户未被禁用");
		}
		m.put("settledState", 3);
		m.put("remark", "");
		return Backend.ok("恢复成功", null);
	}
}
