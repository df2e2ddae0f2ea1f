// Backend stand-in (a small replacement for the app's real server, which can't be had here): the agent's partners.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's partners (salesmen of a region): list with sort and date range, add, edit, the
 * other partners of a region, and removal with the shops handed to another partner.
 *
 * Tables read: salesmen, merchants, agents, regions. A partner row is a "salesmen" row
 * (delFlag 1 = removed); a partner's shops are the merchants with its salemanId.
 */
public final class PartnerApi {
	private PartnerApi() {
	}

	public static void register() {
		Backend.on("/app/selectSaleman/selectSaleList", PartnerApi::list);
		Backend.on("/app/selectSaleman/insertSaleman", PartnerApi::add);
		Backend.on("/app/selectSaleman/updateSaleman", PartnerApi::edit);
		Backend.on("/app/selectSaleman/selectOtherSalemanBysalemanId", PartnerApi::others);
		Backend.on("/app/selectSaleman/updateSalemanDelFlag", PartnerApi::remove);
	}

	/** The active partners of a region (agRegionId). */
	static List<JSONObject> partners(Object agRegionId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject s : Backend.rows("salesmen", "agRegionId", agRegionId)) {
			if (s.optInt("delFlag", 0) == 0) {
				out.add(s);
			}
		}
		return out;
	}

	/** Settled shops signed by a partner. */
	static int signCount(JSONObject s) {
		return Backend.rows("merchants", "salemanId", s.opt("salemanId"), "settledState", 3).size();
	}

	static JSONObject partnerRow(JSONObject s) throws Exception {
		JSONObject o = Backend.pick(s, "salemanId", "salemanName", "cardNo", "headImg", "radio", "roleFlag");
		o.put("salePhone", s.optString("salemanPhone"));
		o.put("signCount", signCount(s));
		o.put("roleFlag", s.optInt("roleFlag", 0));
		o.put("radio", s.optDouble("radio", 0));
		o.put("cardNo", s.optString("cardNo", ""));
		o.put("headImg", s.optString("headImg", ""));
		return o;
	}

	/**
	 * POST selectSaleList {agentRegionId, signShopSort (DESC|ASC, by signed shops), pageSize,
	 * pageIndex, startDate, endDate (yyyy-MM-dd; partners who joined in that range)}.
	 */
	static JSONObject list(Request req) throws Exception {
		List<JSONObject> rows = partners(req.value("agentRegionId", "agRegionId"));
		String start = req.str("startDate");
		String end = req.str("endDate");
		if (start != null || end != null) {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			List<JSONObject> in = new ArrayList<>();
			for (JSONObject s : rows) {
				String d = day.format(s.optLong("createTime", 0));
				if ((start == null || d.compareTo(start) >= 0) && (end == null || d.compareTo(end) <= 0)) {
					in.add(s);
				}
			}
			rows = in;
		}
		String sort = req.strOr("DESC", "signShopSort");
		Comparator<JSONObject> bySigned = Comparator.comparingInt(PartnerApi::signCount);
		rows.sort("ASC".equalsIgnoreCase(sort) ? bySigned : bySigned.reversed());
		JSONArray out = new JSONArray();
		for (JSONObject s : Backend.page(rows, req.pageIndex(), req.pageSize())) {
			out.put(partnerRow(s));
		}
		return Backend.ok("查询成功", out);
	}

	private static String checkFields(String name, String phone, double radio) {
		if (name.trim().isEmpty()) {
			return "请填写姓名";
		}
		if (!phone.matches("1\\d{10}")) {
			return "请正确填写手机号";
		}
		if (radio < 0 || radio > 1) {
			return "分润比例必须在0到100%之间";
		}
		return null;
	}

	/** POST insertSaleman {salemanName, salePhone, cardNo, radio (fraction), agentRegionId, salemanPwd (MD5)}. */
	static JSONObject add(Request req) throws Exception {
		Object region = req.value("agentRegionId", "agRegionId");
		JSONObject r = Backend.row("regions", "agRegionId", region);
		String name = req.strOr("", "salemanName");
		String phone = req.strOr("", "salePhone").trim();
		String bad = checkFields(name, phone, req.number(-1, "radio"));
		if (r == null) {
			bad = "区域不存在";
		}
		if (bad != null) {
			return Backend.fail(0, bad);
		}
		JSONObject old = Backend.row("salesmen", "salemanPhone", phone, "agRegionId", region);
		if (old != null && old.optInt("delFlag", 0) == 0) {
			return Backend.fail(0, "该手机号已是本区域合伙人");
		}
		JSONObject s = old != null ? old : new JSONObject();
		if (old == null) {
			s.put("salemanId", Backend.nextId("salesmen", "salemanId"));
			Backend.insert("salesmen", s);
		}
		s.put("agentsId", r.optInt("agId"));
		s.put("agRegionId", r.optInt("agRegionId"));
		s.put("salemanPhone", phone);
		s.put("salemanPwd", req.strOr(Backend.md5("123456"), "salemanPwd"));
		s.put("salemanName", name);
		s.put("nickName", name);
		s.put("headImg", "");
		s.put("cardNo", req.strOr("", "cardNo"));
		s.put("radio", req.number(0, "radio"));
		s.put("roleFlag", 0);
		s.put("whetherAgentSale", 0);
		s.put("delFlag", 0);
		s.put("payPwd", "");
		s.put("createTime", Backend.now());
		return Backend.ok("添加成功", null);
	}

	/** POST updateSaleman {salemanId, salemanName, salePhone, cardNo, radio, agentRegionId}. */
	static JSONObject edit(Request req) throws Exception {
		JSONObject s = Backend.row("salesmen", "salemanId", req.value("salemanId"),
				"agRegionId", req.value("agentRegionId", "agRegionId"));
		if (s == null || s.optInt("delFlag", 0) != 0) {
			return Backend.fail(0, "合伙人不存在");
		}
		String name = req.strOr("", "salemanName");
		String bad = checkFields(name, req.strOr("", "salePhone").trim(), req.number(-1, "radio"));
		if (bad != null) {
			return Backend.fail(0, bad);
		}
		s.put("salemanName", name);
		s.put("cardNo", req.strOr(s.optString("cardNo"), "cardNo"));
		s.put("radio", req.number(0, "radio"));
		return Backend.ok("修改成功", null);
	}

	/** POST selectOtherSalemanBysalemanId {agentRegionId, salemanId, pagesize, pageIndex}: everyone else of the region. */
	static JSONObject others(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : partners(req.value("agentRegionId", "agRegionId"))) {
			if (!Backend.same(s.opt("salemanId"), req.value("salemanId"))) {
				rows.add(s);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject s : Backend.page(rows, req.pageIndex(), req.pageSize())) {
			out.put(partnerRow(s));
		}
		return Backend.ok("查询成功", out);
	}

	/** POST updateSalemanDelFlag {salemanId, agentRegionId, targetSalemanId}: moves the shops, then removes the partner. */
	static JSONObject remove(Request req) throws Exception {
		Object region = req.value("agentRegionId", "agRegionId");
		JSONObject s = Backend.row("salesmen", "salemanId", req.value("salemanId"), "agRegionId", region);
		JSONObject target = Backend.row("salesmen", "salemanId", req.value("targetSalemanId"), "agRegionId", region);
		if (s == null || s.optInt("delFlag", 0) != 0) {
			return Backend.fail(0, "合伙人不存在");
		}
		if (target == null || target.optInt("delFlag", 0) != 0 || target == s) {
			return Backend.fail(0, "请选择本区域的其他合伙人");
		}
		if (s.optInt("roleFlag", 0) == 2 || s.optInt("whetherAgentSale", 0) == 1) {
			return Backend.fail(0, "该合伙人不能删除");
		}
		for (JSONObject m : Backend.rows("merchants", "salemanId", s.opt("salemanId"))) {
			m.put("salemanId", target.optInt("salemanId"));
		}
		s.put("delFlag", 1);
		return Backend.ok("删除成功，商铺已转给" + target.optString("salemanName"), null);
	}
}
