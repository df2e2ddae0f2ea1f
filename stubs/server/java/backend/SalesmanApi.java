// Backend stand-in (a small replacement for the app's real server, which can't be had here): the salesman's screens.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The salesman's balance, rewards per store, withdrawals to a bound card and their records, money
 * records, bank cards, pay password, income, and the business analysis of the salesman's stores
 * (orders, members, red-packet use). (The home's banner is AgentHomeApi's, the to-do count
 * TodoApi's, the messages MessageApi's.)
 *
 * Tables: salesmen, merchants, storeTypes, orders, redbags, redbagRecords, profits (userType 1)
 * (read); salemanAccounts, salemanRewards, salemanWithdrawals, salemanMoneyRecords, salemanBanks.
 * Dates are "yyyy-MM-dd HH:mm:ss" text.
 */
public final class SalesmanApi {
    private SalesmanApi() {
    }

    static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static void register() {
        Backend.on("/app/salemanMoney/selectSalemanMoney", SalesmanApi::balance);
        Backend.on("/app/salemanMoney/selectSalemanReward", SalesmanApi::rewards);
        Backend.on("/app/salemanMoney/salemanWithdraw", SalesmanApi::withdraw);
        Backend.on("/app/salemanMoney/salemanWithdrawRecord", SalesmanApi::withdrawals);
        Backend.on("/app/salemanMoney/selectSalemanMoneyRecord", SalesmanApi::moneyRecords);
        Backend.on("/app/salemanMoney/selectSalemanBankList", SalesmanApi::cards);
        Backend.on("/app/salemanMoney/addSalemanBank", SalesmanApi::addCard);
        Backend.on("/app/salemanMoney/deleteSalemanBank", SalesmanApi::deleteCard);
        Backend.on("/app/salemanPwd/forgetSalemanPayPwd", SalesmanApi::resetPayPassword);
        Backend.on("/app/salemanPwd/updateSalemanPayPwd", SalesmanApi::changePayPassword);
        Backend.on("/app/AgentprofitAPP/UserRealProfit", SalesmanApi::income);
        Backend.on("/app/AgentStatistics/selectNewSalemanData", SalesmanApi::profitTrend);
        Backend.on("/app/AgentStatistics/selectSalemanDataCenter", SalesmanApi::consumption);
        Backend.on("/app/AgentStatistics/selectSaleNewStoreRanking", SalesmanApi::ranking);
        Backend.on("/app/AgentStatistics/selectSalemanRedbagUsed", SalesmanApi::redbagUse);
        Backend.on("/app/AgentStatistics/selectSaleStoreTypeByRedbag", SalesmanApi::redbagsByType);
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject salesman(Request req) {
        return Backend.row("salesmen", "salemanId", req.value("salemanId", "agSaleId"));
    }

    static Object salesmanId(Request req) {
        return req.value("salemanId", "agSaleId");
    }

    /** The salesman's balance row (created at 0 on first use). */
    static JSONObject account(Object salemanId) throws Exception {
        JSONObject a = Backend.row("salemanAccounts", "salemanId", salemanId);
        if (a == null) {
            a = Backend.insert("salemanAccounts", Backend.obj("salemanId", Integer.parseInt(String.valueOf(salemanId)),
                    "money", 0));
        }
        return a;
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows, String idField) {
        return MoneyApi.newestFirst(rows, idField);
    }

    /** Whether a "yyyy-MM-dd ..." date lies in [start, end]; an empty bound is open; endExclusive drops end itself. */
    static boolean inRange(String date, String start, String end, boolean endExclusive) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        if (start != null && !start.isEmpty() && date.compareTo(start) < 0) {
            return false;
        }
        if (end != null && !end.isEmpty()) {
            return endExclusive ? date.compareTo(end) < 0 : day.compareTo(end.length() >= 10 ? end.substring(0, 10) : end) <= 0;
        }
        return true;
    }

    /** The salesman's stores. */
    static List<JSONObject> stores(Object salemanId) {
        return Backend.rows("merchants", "salemanId", salemanId);
    }

    /** The salesman's profit entries (profits of userType 1). */
    static List<JSONObject> profits(Object salemanId) {
        return Backend.rows("profits", "userType", 1, "salemanId", salemanId);
    }

    static String storeDate(JSONObject merchant) {
        return Backend.time(merchant.optLong("createTime"));
    }

    /** Orders at the salesman's stores within [start, end] (dates inclusive). */
    static List<JSONObject> orders(Object salemanId, String start, String end) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : stores(salemanId)) {
            for (JSONObject o : Backend.rows("orders", "merchantId", m.opt("merchantId"))) {
                if (inRange(o.optString("createDate"), start, end, false)) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** The name of the merchant's main store category. */
    static String typeName(JSONObject merchant) {
        JSONObject t = Backend.row("storeTypes", "mainId", merchant.opt("storeSort"));
        return t == null ? "其他" : t.optString("mainName");
    }

    static String today() {
        return Backend.time(Backend.now()).substring(0, 10);
    }

    static String daysAgo(int days) {
        return Backend.time(Backend.now() - days * DAY_MS).substring(0, 10);
    }

    // ------------------------------------------------------------------ balance

    /** POST selectSalemanMoney {salemanId} (a JSON text body): balance ("12.50") and pay password (MD5 or ""). */
    static JSONObject balance(Request req) throws Exception {
        JSONObject s = salesman(req);
        if (s == null) {
            return Backend.fail(0, "业务员不存在");
        }
        return Backend.ok("查询成功", Backend.obj("salemanMoney", String.format("%.2f", account(s.opt("salemanId")).optDouble("money")),
                "salemanPayPwd", s.optString("payPwd")));
    }

    // ------------------------------------------------------------------ rewards, withdrawals, records

    /** POST selectSalemanReward {salemanId, pageIndex, pageSize}: the balance and the rewards per store. */
    static JSONObject rewards(Request req) throws Exception {
        JSONObject s = salesman(req);
        if (s == null) {
            return Backend.fail(0, "业务员不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : Backend.page(Backend.rows("salemanRewards", "salemanId", s.opt("salemanId")),
                req.pageIndex(), req.pageSize())) {
            double total = MoneyApi.money(r, "totalReward");
            double already = MoneyApi.money(r, "alreadyReward");
            list.put(Backend.obj("storeName", r.optString("storeName"), "totalReward", total, "alreadyReward", already,
                    "waitReward", Backend.round2(total - already)));
        }
        return Backend.ok("查询成功", Backend.obj("salemanMoney", MoneyApi.money(account(s.opt("salemanId")), "money"),
                "rewardList", list));
    }

    /** Adds a movement to the salesman's money records: type 0 in, 1 out; money is the balance after it. */
    static void record(JSONObject account, int type, int moneyType, double amount, String remark) throws Exception {
        JSONObject r = new JSONObject();
        r.put("recordId", Backend.nextId("salemanMoneyRecords", "recordId"));
        r.put("salemanId", account.optInt("salemanId"));
        r.put("type", type);
        r.put("moneyType", moneyType);
        r.put("moneyCount", Backend.round2(amount));
        r.put("money", MoneyApi.money(account, "money"));
        r.put("remark", remark);
        r.put("createDate", Backend.time(Backend.now()));
        Backend.insert("salemanMoneyRecords", r);
    }

    /**
     * POST salemanWithdraw {bankName, rawMoney, bankNum, salemanId, salemanName, salemanTel,
     * salemanPayPwd (MD5)}: checks the pay password, the card and the amount, lowers the balance
     * and records the withdrawal (state 0, in progress).
     */
    static JSONObject withdraw(Request req) throws Exception {
        JSONObject s = salesman(req);
        if (s == null) {
            return Backend.fail(0, "业务员不存在");
        }
        if (s.optString("payPwd").isEmpty()) {
            return Backend.fail(0, "请先设置支付密码");
        }
        if (!s.optString("payPwd").equalsIgnoreCase(req.strOr("", "salemanPayPwd"))) {
            return Backend.fail(0, "支付密码错误");
        }
        String bankNum = req.strOr("", "bankNum").trim();
        JSONObject card = Backend.row("salemanBanks", "salemanId", s.opt("salemanId"), "bankNo", bankNum);
        if (card == null) {
            return Backend.fail(0, "请选择已绑定的银行卡");
        }
        JSONObject account = account(s.opt("salemanId"));
        double amount = Backend.round2(req.number(-1, "rawMoney"));
        if (amount < MoneyApi.MIN_WITHDRAW) {
            return Backend.fail(0, "提现金额必须大于100");
        }
        if (amount > MoneyApi.money(account, "money")) {
            return Backend.fail(0, "提现金额不能大于账户余额");
        }
        long now = Backend.now();
        int id = Backend.nextId("salemanWithdrawals", "withdrawId");
        JSONObject w = new JSONObject();
        w.put("withdrawId", id);
        w.put("orderId", "STX" + now + id);
        w.put("salemanId", s.optInt("salemanId"));
        w.put("bankName", card.optString("bankName"));
        w.put("bankNum", bankNum);
        w.put("rawMoney", amount);
        w.put("withdrawState", 0);
        w.put("createDate", Backend.time(now));
        w.put("foreCastTime", Backend.time(now + MoneyApi.PAY_DAYS * DAY_MS));
        Backend.insert("salemanWithdrawals", w);
        account.put("money", Backend.round2(MoneyApi.money(account, "money") - amount));
        record(account, 1, MoneyApi.MONEY_TYPE_WITHDRAW, amount, "提现到" + MoneyApi.cardText(card.optString("bankName"), bankNum));
        return Backend.ok("提现申请已提交", null);
    }

    /** POST salemanWithdrawRecord {salemanId, pageIndex, pageSize}: newest first. */
    static JSONObject withdrawals(Request req) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject w : Backend.page(newestFirst(Backend.rows("salemanWithdrawals", "salemanId", salesmanId(req)),
                "withdrawId"), req.pageIndex(), req.pageSize())) {
            out.put(Backend.pick(w, "foreCastTime", "createDate", "orderId", "bankNum", "rawMoney", "bankName",
                    "withdrawState"));
        }
        return Backend.ok("查询成功", out);
    }

    /** POST selectSalemanMoneyRecord {pagesize, pageIndex, salemanId} (Volley): the money records, newest first. */
    static JSONObject moneyRecords(Request req) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : Backend.page(newestFirst(Backend.rows("salemanMoneyRecords", "salemanId", salesmanId(req)),
                "recordId"), req.pageIndex(), req.pageSize())) {
            out.put(Backend.pick(r, "money", "moneyCount", "createDate", "type", "moneyType", "remark"));
        }
        return Backend.ok("查询成功", out);
    }

    // ------------------------------------------------------------------ bank cards

    /** POST selectSalemanBankList {salemanId, pageSize, pageIndex}. */
    static JSONObject cards(Request req) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : Backend.page(Backend.rows("salemanBanks", "salemanId", salesmanId(req)), req.pageIndex(),
                req.pageSize())) {
            out.put(Backend.pick(c, "bankName", "bankNo", "bankImg", "bankLogo", "salemanName"));
        }
        return Backend.ok("查询成功", out);
    }

    /** POST addSalemanBank {bankName, bankNo, code, bankCode, salemanTel, salemanName, salemanId}. */
    static JSONObject addCard(Request req) throws Exception {
        JSONObject s = salesman(req);
        String no = MoneyApi.digits(req.str("bankNo"));
        if (s == null) {
            return Backend.fail(0, "业务员不存在");
        }
        if (Backend.row("salemanBanks", "salemanId", s.opt("salemanId"), "bankNo", no) != null) {
            return Backend.fail(0, "该银行卡已绑定");
        }
        String phone = req.strOr("", "salemanTel").trim();
        JSONObject bad = MoneyApi.checkNewCard(req, no, phone);
        if (bad != null) {
            return bad;
        }
        JSONObject c = new JSONObject();
        c.put("bankId", Backend.nextId("salemanBanks", "bankId"));
        c.put("salemanId", s.optInt("salemanId"));
        c.put("bankNo", no);
        c.put("bankName", MoneyApi.bin(no).optString("bankName"));
        c.put("bankImg", "");
        c.put("bankLogo", "");
        c.put("salemanName", req.strOr(s.optString("salemanName"), "salemanName"));
        c.put("salemanTel", phone);
        Backend.insert("salemanBanks", c);
        return Backend.ok("银行卡添加成功", null);
    }

    /** POST deleteSalemanBank {bankNo, salemanId}. */
    static JSONObject deleteCard(Request req) {
        JSONObject c = Backend.row("salemanBanks", "salemanId", salesmanId(req), "bankNo", req.strOr("", "bankNo").trim());
        if (c == null) {
            return Backend.fail(0, "该银行卡不存在");
        }
        Backend.table("salemanBanks").remove(c);
        return Backend.ok("解绑成功", null);
    }

    // ------------------------------------------------------------------ pay password

    /** The salesman's own rows (every region) of the salesman the request names, checked against the phone. */
    static List<JSONObject> payRows(Request req) {
        JSONObject s = salesman(req);
        List<JSONObject> rows = new ArrayList<>();
        if (s == null || !s.optString("salemanPhone").equals(req.strOr("", "salemanTel").trim())) {
            return rows;
        }
        for (JSONObject r : Backend.rows("salesmen", "salemanPhone", s.opt("salemanPhone"))) {
            if (r.optInt("whetherAgentSale", 0) == s.optInt("whetherAgentSale", 0)) {
                rows.add(r);
            }
        }
        return rows;
    }

    /** POST forgetSalemanPayPwd {code, salemanTel, newPayPwd (MD5), salemanId}: set or reset by an SMS code of type 12. */
    static JSONObject resetPayPassword(Request req) throws Exception {
        List<JSONObject> rows = payRows(req);
        if (rows.isEmpty()) {
            return Backend.fail(0, "该账号不存在");
        }
        String pass = req.strOr("", "newPayPwd");
        if (pass.isEmpty()) {
            return Backend.fail(0, "请输入新密码");
        }
        // The screen asks for the code with the session cookie but sends it back without one.
        if (!Backend.checkCodeAnySession(rows.get(0).optString("salemanPhone"), req.str("code"), 12)) {
            return Backend.fail(0, "验证码错误或已失效");
        }
        for (JSONObject r : rows) {
            r.put("payPwd", pass);
        }
        return Backend.ok("支付密码设置成功", null);
    }

    /** POST updateSalemanPayPwd {oldPayPwd (MD5), salemanTel, newPayPwd (MD5), salemanId}. */
    static JSONObject changePayPassword(Request req) throws Exception {
        List<JSONObject> rows = payRows(req);
        if (rows.isEmpty()) {
            return Backend.fail(0, "该账号不存在");
        }
        String old = rows.get(0).optString("payPwd");
        if (old.isEmpty()) {
            return Backend.fail(0, "请先设置支付密码");
        }
        if (!old.equalsIgnoreCase(req.strOr("", "oldPayPwd"))) {
            return Backend.fail(0, "原支付密码错误");
        }
        String pass = req.strOr("", "newPayPwd");
        if (pass.isEmpty()) {
            return Backend.fail(0, "请输入新密码");
        }
        for (JSONObject r : rows) {
            r.put("payPwd", pass);
        }
        return Backend.ok("支付密码修改成功", null);
    }

    // ------------------------------------------------------------------ income

    /**
     * POST UserRealProfit {agSaleId, startDate, endDate (the day after the range; "" for no
     * range), pageIndex, pageSize}: the profit total and the stores added in the range, and a
     * page of the profit entries, newest first.
     */
    static JSONObject income(Request req) throws Exception {
        Object id = salesmanId(req);
        String start = req.strOr("", "startDate");
        String end = req.strOr("", "endDate");
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> all = profits(id);
        Collections.sort(all, (a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
        for (JSONObject p : all) {
            if (inRange(p.optString("createDate"), start, end, true)) {
                rows.add(p);
            }
        }
        int added = 0;
        for (JSONObject m : stores(id)) {
            if (inRange(storeDate(m), start, end, true)) {
                added++;
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject p : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            JSONObject o = Backend.pick(p, "profitId", "typeId", "userNo", "createDate");
            o.put("moneyCount", p.optDouble("money", 0));
            list.put(o);
        }
        return Backend.ok("查询成功", Backend.obj("pdMoney", Backend.sum(rows, "money"), "count", added,
                "pdSalesProfit", list));
    }

    // ------------------------------------------------------------------ business analysis

    /** POST selectNewSalemanData {salemanId, dateType (0 all, 1 month, 2 week, 3 today)}: the profit per day and the order totals. */
    static JSONObject profitTrend(Request req) throws Exception {
        Object id = salesmanId(req);
        int dateType = req.integer(0, "dateType");
        String start = dateType == 1 ? daysAgo(30) : dateType == 2 ? daysAgo(7) : dateType == 3 ? today() : "";
        String end = dateType == 0 ? "" : today();
        Map<String, Double> perDay = new TreeMap<>();
        for (JSONObject p : profits(id)) {
            if (inRange(p.optString("createDate"), start, end, false)) {
                String day = p.optString("createDate").substring(0, 10);
                perDay.put(day, Backend.round2(perDay.getOrDefault(day, 0.0) + p.optDouble("money", 0)));
            }
        }
        JSONArray days = new JSONArray();
        for (Map.Entry<String, Double> e : perDay.entrySet()) {
            days.put(Backend.obj("days", e.getKey(), "salesAProfits", e.getValue()));
        }
        List<JSONObject> orders = orders(id, start, end);
        return Backend.ok("查询成功", Backend.obj("salemanProfit", days, "transactionNum", orders.size(),
                "totalPayValue", Backend.sum(orders, "payValue")));
    }

    /** Shares (percent) of the given weights by name. */
    static JSONArray shares(Map<String, Double> weights) throws Exception {
        double total = 0;
        for (double w : weights.values()) {
            total += w;
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Double> e : weights.entrySet()) {
            out.put(Backend.obj("storeType", e.getKey(), "proportion", total == 0 ? 0 : Backend.round2(e.getValue() * 100 / total)));
        }
        return out;
    }

    /**
     * POST selectSalemanDataCenter {salemanId, startDate, endDate} (dates inclusive): stores up to
     * the end, members (distinct payers) up to the end and new ones in the range; store shares by
     * type and the range's payments by store type.
     */
    static JSONObject consumption(Request req) throws Exception {
        Object id = salesmanId(req);
        String start = req.strOr("", "startDate");
        String end = req.strOr("", "endDate");
        Map<String, Double> storeShares = new LinkedHashMap<>();
        Map<String, Double> payShares = new LinkedHashMap<>();
        int storeCount = 0;
        for (JSONObject m : stores(id)) {
            if (inRange(storeDate(m), "", end, false)) {
                storeCount++;
                storeShares.put(typeName(m), storeShares.getOrDefault(typeName(m), 0.0) + 1);
            }
            for (JSONObject o : Backend.rows("orders", "merchantId", m.opt("merchantId"))) {
                if (inRange(o.optString("createDate"), start, end, false)) {
                    payShares.put(typeName(m), payShares.getOrDefault(typeName(m), 0.0) + o.optDouble("payValue", 0));
                }
            }
        }
        Set<String> before = new HashSet<>();
        Set<String> all = new HashSet<>();
        for (JSONObject o : orders(id, "", end)) {
            all.add(o.optString("userNo"));
            if (start.isEmpty() || o.optString("createDate").compareTo(start) < 0) {
                before.add(o.optString("userNo"));
            }
        }
        return Backend.ok("查询成功", Backend.obj("userCount", start.isEmpty() ? all.size() : all.size() - before.size(),
                "storeCount", storeCount, "userTotalCount", all.size(), "storeDrainage", shares(storeShares),
                "consumeDrainage", shares(payShares)));
    }

    /**
     * POST selectSaleNewStoreRanking {salemanId, conditionType (payValue, transactionNum or
     * memberCount), pageIndex, pageSize, startDate, endDate}: the stores ranked by it over the
     * range, the top 30 only.
     */
    static JSONObject ranking(Request req) throws Exception {
        Object id = salesmanId(req);
        String start = req.strOr("", "startDate");
        String end = req.strOr("", "endDate");
        final String by = req.strOr("payValue", "conditionType");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : stores(id)) {
            Set<String> members = new HashSet<>();
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject o : Backend.rows("orders", "merchantId", m.opt("merchantId"))) {
                if (inRange(o.optString("createDate"), start, end, false)) {
                    orders.add(o);
                    members.add(o.optString("userNo"));
                }
            }
            rows.add(Backend.obj("storePic", m.optString("imgUrl"), "storeName", m.optString("merchantName"),
                    "storeId", String.valueOf(m.opt("merchantId")), "transactionNum", orders.size(),
                    "totalPayValue", Backend.sum(orders, "payValue"), "memberCount", members.size()));
        }
        final String field = "payValue".equals(by) ? "totalPayValue" : by;
        Collections.sort(rows, (a, b) -> Double.compare(b.optDouble(field, 0), a.optDouble(field, 0)));
        List<JSONObject> top = rows.subList(0, Math.min(30, rows.size()));
        return Backend.ok("查询成功", Backend.array(Backend.page(top, req.pageIndex(), req.pageSize())));
    }

    /** The red bags of the salesman's stores. */
    static List<JSONObject> redbags(Object salemanId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : stores(salemanId)) {
            out.addAll(Backend.rows("redbags", "merchantId", m.opt("merchantId")));
        }
        return out;
    }

    /**
     * POST selectSalemanRedbagUsed {salemanId, startDate, endDate} (dates inclusive): red packets
     * of the salesman's stores received and used in the range, in all and by kind (type 2 cash
     * coupon, 3 goods).
     */
    static JSONObject redbagUse(Request req) throws Exception {
        String start = req.strOr("", "startDate");
        String end = req.strOr("", "endDate");
        int[] received = new int[3];
        int[] used = new int[3];
        for (JSONObject b : redbags(salesmanId(req))) {
            int kind = b.optInt("type", 2) == 3 ? 2 : 1;
            for (JSONObject r : Backend.rows("redbagRecords", "redbagId", b.opt("redbagId"))) {
                if (inRange(r.optString("receiveDate"), start, end, false)) {
                    received[kind]++;
                }
                if (!r.optString("useDate").isEmpty() && inRange(r.optString("useDate"), start, end, false)) {
                    used[kind]++;
                }
            }
        }
        return Backend.ok("查询成功", Backend.obj("useCount", used[1] + used[2], "useXJQCount", used[1],
                "useSWCount", used[2], "receiveCount", received[1] + received[2], "receiveXJQCount", received[1],
                "receiveSWCount", received[2]));
    }

    /** Whether a red bag was received in [start, end] (dates inclusive). */
    static boolean receivedIn(JSONObject redbag, String start, String end) {
        for (JSONObject r : Backend.rows("redbagRecords", "redbagId", redbag.opt("redbagId"))) {
            if (inRange(r.optString("receiveDate"), start, end, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * POST selectSaleStoreTypeByRedbag {salemanId, startDate, endDate}: per store type of the
     * salesman's stores, the red bags received in the range.
     */
    static JSONObject redbagsByType(Request req) throws Exception {
        String start = req.strOr("", "startDate");
        String end = req.strOr("", "endDate");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject m : stores(salesmanId(req))) {
            JSONObject g = groups.get(typeName(m));
            if (g == null) {
                g = Backend.obj("typeName", typeName(m), "storeType", m.optInt("storeSort"), "redBagList", new JSONArray());
                groups.put(typeName(m), g);
            }
            for (JSONObject b : Backend.rows("redbags", "merchantId", m.opt("merchantId"))) {
                if (!receivedIn(b, start, end)) {
                    continue;
                }
                g.getJSONArray("redBagList").put(Backend.obj("redbagId", b.opt("redbagId"), "bounsName",
                        b.optString("name"), "account", b.optDouble("money", 0), "storeName", m.optString("merchantName")));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject g : groups.values()) {
            out.put(g);
        }
        return Backend.ok("查询成功", out);
    }
}
