// Backend stand-in (a small replacement for the app's real server, which can't be had here): the agent's income and new merchants.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收益系统: the income totals and the earnings list of a region for a date range, and the earnings
 * of one kind. (The new merchants are MerchantApi's list, their filters' lists MerchantApi's store
 * categories and PartnerApi's partners.)
 *
 * Tables read: profits (the agent's, by agRegionId), merchants.
 */
public final class IncomeApi {
    private IncomeApi() {
    }

    /** profits.moneyType: what the agent earned the money for. */
    static final int BUY = 2, MEMBER = 3, AGENT = 4, PRODUCT = 9;

    public static void register() {
        Backend.on("/app/AgentprofitAPP/selectAgentProfit", IncomeApi::income);
        Backend.on("/app/AgentprofitAPP/UserAgentProfit", IncomeApi::earnings);
        Backend.on("/app/AgentprofitAPP/selectGradeProfit", IncomeApi::earnings);
        Backend.on("/app/AgentprofitAPP/selectProductProfit", IncomeApi::earnings);
    }

    /** One earnings row as the lists read it. */
    static JSONObject earning(JSONObject p) {
        return Backend.obj("moneyCount", p.optDouble("money", 0), "typeId", p.optInt("typeId") == 1 ? "线上" : "线下",
                "userNo", p.optString("userNo"), "createDate", p.optString("createDate"), "payType",
                p.optString("payType"));
    }

    /** The region's profits of a kind (0 = every kind) in [from, to], newest first. */
    static List<JSONObject> profits(Object region, int moneyType, String from, String to) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : AnalysisApi.inRange("profits", region, "createDate", from, to)) {
            if (moneyType == 0 || p.optInt("moneyType") == moneyType) {
                out.add(p);
            }
        }
        Collections.sort(out, (a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
        return out;
    }

    static double sum(List<JSONObject> profits, int moneyType) {
        double s = 0;
        for (JSONObject p : profits) {
            s += p.optInt("moneyType") == moneyType ? p.optDouble("money", 0) : 0;
        }
        return Backend.round2(s);
    }

    /**
     * POST selectAgentProfit {agRegionId, moneyType (0 = all), startDate, endDate (the day after
     * the range; "" = open), pageIndex, pageSize}: data.pdMerProfit = the totals per kind
     * (buyProfit, memberProfit, upAgentProfit, productProfit), allProfit and maxAgentProfit (the
     * largest entry); data.count.count = stores settled in the range; data.pdUserProfit = the
     * page of entries.
     */
    static JSONObject income(Request req) throws Exception {
        Object region = req.value("agRegionId");
        String from = req.str("startDate");
        String end = req.strOr("", "endDate");
        String to = end.isEmpty() ? null : AnalysisApi.addDays(end, -1);
        List<JSONObject> all = profits(region, 0, from, to);
        double max = 0;
        for (JSONObject p : all) {
            max = Math.max(max, p.optDouble("money", 0));
        }
        JSONObject totals = new JSONObject();
        totals.put("buyProfit", sum(all, BUY));
        totals.put("memberProfit", sum(all, MEMBER));
        totals.put("upAgentProfit", sum(all, AGENT));
        totals.put("productProfit", sum(all, PRODUCT));
        totals.put("allProfit", Backend.sum(all, "money"));
        totals.put("maxAgentProfit", max);
        int newStores = 0;
        for (JSONObject m : AnalysisApi.settled(region)) {
            newStores += AnalysisApi.within(AnalysisApi.day(m, "createTime"), from, to) ? 1 : 0;
        }
        JSONArray page = new JSONArray();
        for (JSONObject p : Backend.page(profits(region, req.integer(0, "moneyType"), from, to), req.pageIndex(),
                req.pageSize())) {
            page.put(earning(p));
        }
        JSONObject data = new JSONObject();
        data.put("pdMerProfit", totals);
        data.put("count", Backend.obj("count", newStores));
        data.put("pdUserProfit", page);
        return Backend.ok("查询成功", data);
    }

    /**
     * POST UserAgentProfit (moneyType 2 买单分润 or 4 合作代理商), selectGradeProfit (3 会员收益),
     * selectProductProfit (9 商户分润) {agRegionId, moneyType, pageIndex, pageSize}: the entries
     * of that kind, newest first, online (typeId 线上) and offline alike.
     */
    static JSONObject earnings(Request req) throws Exception {
        int moneyType = req.integer(0, "moneyType");
        if (moneyType != BUY && moneyType != MEMBER && moneyType != AGENT && moneyType != PRODUCT) {
            return Backend.fail(0, "收益类型错误");
        }
        JSONArray out = new JSONArray();
        for (JSONObject p : Backend.page(profits(req.value("agRegionId"), moneyType, null, null), req.pageIndex(),
                req.pageSize())) {
            out.put(earning(p));
        }
        return Backend.ok("查询成功", out);
    }
}
