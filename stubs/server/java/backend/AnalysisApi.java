// Backend stand-in (a small replacement for the app's real server, which can't be had here): the agent's business analysis.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经营分析: the profit trend, the consumption statistics with their shares by store category, the
 * store ranking and the red-packet guide by store category. Date ranges are whole days, both ends
 * included; an empty end is open.
 *
 * Tables read: profits (the agent's, by agRegionId), orders and redbags (a region's through their
 * merchants), merchants, storeTypes, redbagRecords.
 */
public final class AnalysisApi {
    private AnalysisApi() {
    }

    /** The ranking shows at most this many stores. */
    static final int RANKING_TOP = 30;

    public static void register() {
        Backend.on("/app/AgentprofitAPP/selectNewAgentData", AnalysisApi::trend);
        Backend.on("/app/AgentprofitAPP/selectAgentDataCenter", AnalysisApi::dataCenter);
        Backend.on("/app/AgentprofitAPP/selectNewStoreRanking", AnalysisApi::ranking);
        Backend.on("/app/AgentprofitAPP/selectRedbagUsed", AnalysisApi::redbagCounts);
        Backend.on("/app/AgentprofitAPP/selectStoreTypeByRedbag", AnalysisApi::redbagGroups);
        Backend.on("/app/AgentprofitAPP/selectUseRedbagByStoreType", AnalysisApi::redbagsOfType);
    }

    // ------------------------------------------------------------------ days

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The day n days after day ("yyyy-MM-dd"); day itself when it can't be read. */
    static String addDays(String day, int n) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(day));
            c.add(Calendar.DAY_OF_MONTH, n);
            return f.format(c.getTime());
        } catch (ParseException e) {
            return day;
        }
    }

    /** The "yyyy-MM-dd" day of a row's time field (epoch milliseconds or date text); "" when empty. */
    static String day(JSONObject row, String field) {
        Object v = row.opt(field);
        if (v instanceof Number) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(((Number) v).longValue()));
        }
        String s = v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
        return s.length() >= 10 ? s.substring(0, 10) : s;
    }

    /** Whether day lies in [from, to]; an empty or null bound is open; an empty day is never in. */
    static boolean within(String day, String from, String to) {
        if (day.isEmpty()) {
            return false;
        }
        return (from == null || from.isEmpty() || day.compareTo(from) >= 0)
                && (to == null || to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** Rows of a table in a region whose time field falls in [from, to]. */
    static List<JSONObject> inRange(String table, Object region, String field, String from, String to) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Backend.rows(table, "agRegionId", region)) {
            if (within(day(r, field), from, to)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Orders at the region's stores whose day falls in [from, to]. */
    static List<JSONObject> regionOrders(Object region, String from, String to) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : Backend.table("orders")) {
            JSONObject m = MerchantApi.merchant(o.opt("merchantId"));
            if (m != null && Backend.same(m.opt("agRegionId"), region) && within(day(o, "createDate"), from, to)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The main store categories in table order: mainId → mainName. */
    static Map<Integer, String> mainTypes() {
        Map<Integer, String> out = new LinkedHashMap<>();
        for (JSONObject t : Backend.table("storeTypes")) {
            if (!out.containsKey(t.optInt("mainId"))) {
                out.put(t.optInt("mainId"), t.optString("mainName"));
            }
        }
        return out;
    }

    /** The settled stores of a region. */
    static List<JSONObject> settled(Object region) {
        return Backend.rows("merchants", "agRegionId", region, "settledState", 3);
    }

    // ------------------------------------------------------------------ trend

    /**
     * POST selectNewAgentData {agRegionId, dateType}: dateType 1 the last 30 days, 2 the last 7,
     * 3 today, 0 everything. The agent's profit per day (agentProfit[] {days, agentAProfits}, by
     * day) and the region's payments in the period (transactionNum, totalPayValue).
     */
    static JSONObject trend(Request req) throws Exception {
        Object region = req.value("agRegionId");
        int dateType = req.integer(0, "dateType");
        if (dateType < 0 || dateType > 3) {
            return Backend.fail(0, "时间类型错误");
        }
        String to = dateType == 0 ? null : today();
        String from = dateType == 1 ? addDays(to, -29) : dateType == 2 ? addDays(to, -6) : to;
        Map<String, Double> perDay = new TreeMap<>();
        for (JSONObject p : inRange("profits", region, "createDate", from, to)) {
            String d = day(p, "createDate");
            perDay.put(d, perDay.getOrDefault(d, 0.0) + p.optDouble("money", 0));
        }
        JSONArray days = new JSONArray();
        for (Map.Entry<String, Double> e : perDay.entrySet()) {
            days.put(Backend.obj("days", e.getKey(), "agentAProfits", Backend.round2(e.getValue())));
        }
        List<JSONObject> orders = regionOrders(region, from, to);
        JSONObject data = new JSONObject();
        data.put("agentProfit", days);
        data.put("transactionNum", orders.size());
        data.put("totalPayValue", Backend.sum(orders, "payValue"));
        return Backend.ok("查询成功", data);
    }

    // ------------------------------------------------------------------ consumption statistics

    /**
     * POST selectAgentDataCenter {agRegionId, startDate, endDate}: storeCount = the region's
     * settled stores, userCount = those settled in the range, userTotalCount = the members who
     * paid in the range; storeDrainage = each main category's share of the stores,
     * consumeDrainage = its share of the range's payments (every category, zero shares too).
     */
    static JSONObject dataCenter(Request req) throws Exception {
        Object region = req.value("agRegionId");
        String from = req.str("startDate");
        String to = req.str("endDate");
        List<JSONObject> stores = settled(region);
        int newStores = 0;
        for (JSONObject m : stores) {
            if (within(day(m, "createTime"), from, to)) {
                newStores++;
            }
        }
        List<JSONObject> orders = regionOrders(region, from, to);
        Set<String> members = new HashSet<>();
        double total = 0;
        for (JSONObject o : orders) {
            members.add(o.optString("userNo"));
            total += o.optDouble("payValue", 0);
        }
        JSONArray storeShares = new JSONArray();
        JSONArray payShares = new JSONArray();
        for (Map.Entry<Integer, String> t : mainTypes().entrySet()) {
            int count = 0;
            for (JSONObject m : stores) {
                if (m.optInt("storeSort") == t.getKey()) {
                    count++;
                }
            }
            double pay = 0;
            for (JSONObject o : orders) {
                JSONObject m = MerchantApi.merchant(o.opt("merchantId"));
                if (m != null && m.optInt("storeSort") == t.getKey()) {
                    pay += o.optDouble("payValue", 0);
                }
            }
            storeShares.put(Backend.obj("storeType", t.getValue(), "proportion", share(count, stores.size())));
            payShares.put(Backend.obj("storeType", t.getValue(), "proportion", share(pay, total)));
        }
        JSONObject data = new JSONObject();
        data.put("storeCount", stores.size());
        data.put("userCount", newStores);
        data.put("userTotalCount", members.size());
        data.put("storeDrainage", storeShares);
        data.put("consumeDrainage", payShares);
        return Backend.ok("查询成功", data);
    }

    /** part / whole to four places; 0 when whole is 0. */
    static double share(double part, double whole) {
        return whole == 0 ? 0 : Math.round(part / whole * 10000) / 10000.0;
    }

    // ------------------------------------------------------------------ store ranking

    /**
     * POST selectNewStoreRanking {agRegionId, conditionType (payValue | transactionNum |
     * memberCount), startDate, endDate, pageIndex, pageSize}: the region's settled stores ranked
     * by their payments in the range (the top 30 only), paged.
     */
    static JSONObject ranking(Request req) throws Exception {
        Object region = req.value("agRegionId");
        String condition = req.strOr("payValue", "conditionType");
        final String key;
        if (condition.equals("payValue")) {
            key = "totalPayValue";
        } else if (condition.equals("transactionNum") || condition.equals("memberCount")) {
            key = condition;
        } else {
            return Backend.fail(0, "排序条件错误");
        }
        List<JSONObject> orders = regionOrders(region, req.str("startDate"), req.str("endDate"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : settled(region)) {
            double pay = 0;
            int count = 0;
            Set<String> members = new HashSet<>();
            for (JSONObject o : orders) {
                if (Backend.same(o.opt("merchantId"), m.opt("merchantId"))) {
                    pay += o.optDouble("payValue", 0);
                    count++;
                    members.add(o.optString("userNo"));
                }
            }
            rows.add(Backend.obj("storeId", m.optString("merchantId"), "storeName", m.optString("merchantName"),
                    "storePic", m.optString("imgUrl"), "totalPayValue", Backend.round2(pay), "transactionNum", count,
                    "memberCount", members.size()));
        }
        Collections.sort(rows, (a, b) -> Double.compare(b.optDouble(key), a.optDouble(key)));
        return Backend.ok("查询成功", req.page(rows.subList(0, Math.min(RANKING_TOP, rows.size()))));
    }

    // ------------------------------------------------------------------ red-packet guide

    /** The red packets of the region's merchants. */
    static List<JSONObject> regionRedbags(Object region) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : Backend.table("redbags")) {
            if (Backend.same(RedPacketApi.regionOf(b), region)) {
                out.add(b);
            }
        }
        return out;
    }

    /** The region's red packets that were received or used in the range, of one main category (0 = any). */
    static List<JSONObject> activeRedbags(Object region, int mainId, String from, String to) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : regionRedbags(region)) {
            JSONObject m = MerchantApi.merchant(b.opt("merchantId"));
            if (mainId != 0 && (m == null || m.optInt("storeSort") != mainId)) {
                continue;
            }
            for (JSONObject r : Backend.rows("redbagRecords", "redbagId", b.opt("redbagId"))) {
                if (within(day(r, "receiveDate"), from, to) || within(day(r, "useDate"), from, to)) {
                    out.add(b);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * POST selectRedbagUsed {agRegionId, startDate, endDate}: red packets of the region received
     * (流入) and used in the range, in all and split into goods (实物, type 3) and cash coupons
     * (现金券).
     */
    static JSONObject redbagCounts(Request req) throws Exception {
        Object region = req.value("agRegionId");
        String from = req.str("startDate");
        String to = req.str("endDate");
        int received = 0, receivedGoods = 0, used = 0, usedGoods = 0;
        for (JSONObject b : regionRedbags(region)) {
            boolean goods = b.optInt("type", 2) == 3;
            for (JSONObject r : Backend.rows("redbagRecords", "redbagId", b.opt("redbagId"))) {
                if (within(day(r, "receiveDate"), from, to)) {
                    received++;
                    receivedGoods += goods ? 1 : 0;
                }
                if (within(day(r, "useDate"), from, to)) {
                    used++;
                    usedGoods += goods ? 1 : 0;
                }
            }
        }
        JSONObject data = new JSONObject();
        data.put("useCount", used);
        data.put("useSWCount", usedGoods);
        data.put("useXJQCount", used - usedGoods);
        data.put("receiveCount", received);
        data.put("receiveSWCount", receivedGoods);
        data.put("receiveXJQCount", received - receivedGoods);
        return Backend.ok("查询成功", data);
    }

    /**
     * POST selectStoreTypeByRedbag {agRegionId, startDate, endDate}: one group per main store
     * category {typeName, storeType (mainId), redBagList: the red packets active in the range, or
     * null when there are none}.
     */
    static JSONObject redbagGroups(Request req) throws Exception {
        Object region = req.value("agRegionId");
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, String> t : mainTypes().entrySet()) {
            List<JSONObject> bags = activeRedbags(region, t.getKey(), req.str("startDate"), req.str("endDate"));
            JSONArray list = new JSONArray();
            for (JSONObject b : bags) {
                list.put(RedPacketApi.listRow(b));
            }
            out.put(Backend.obj("typeName", t.getValue(), "storeType", t.getKey(),
                    "redBagList", bags.isEmpty() ? JSONObject.NULL : list));
        }
        return Backend.ok("查询成功", out);
    }

    /**
     * POST selectUseRedbagByStoreType {agRegionId, storeType, startDate, endDate, pageIndex,
     * pageSize}: the category's red packets active in the range, with surplus (not yet received)
     * and useRedbagCount (used in the range), paged.
     */
    static JSONObject redbagsOfType(Request req) throws Exception {
        int mainId = req.integer(0, "storeType");
        if (!mainTypes().containsKey(mainId)) {
            return Backend.fail(0, "门店类型不存在");
        }
        String from = req.str("startDate");
        String to = req.str("endDate");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : activeRedbags(req.value("agRegionId"), mainId, from, to)) {
            List<JSONObject> records = Backend.rows("redbagRecords", "redbagId", b.opt("redbagId"));
            int used = 0;
            for (JSONObject r : records) {
                used += within(day(r, "useDate"), from, to) ? 1 : 0;
            }
            JSONObject o = RedPacketApi.listRow(b);
            o.put("surplus", Math.max(0, b.optInt("count") - records.size()));
            o.put("useRedbagCount", used);
            rows.add(o);
        }
        return Backend.ok("查询成功", req.page(rows));
    }
}
