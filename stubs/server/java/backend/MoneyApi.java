// Backend stand-in (a small replacement for the app's real server, which can't be had here): the agent's money.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's balance (regions.agMoney), withdrawals to a bound bank card, the bill of balance
 * movements, recharge orders (payment is a billing service: its stand-in answers unpaid, so the
 * balance does not change), reward accounts and moving a reward to the balance, bank cards, and
 * the login and pay passwords (agents, and the salesman's login password).
 *
 * Tables: regions, agents, salesmen, profits (read); agentWithdrawals, balanceDetails,
 * preloadOrders, agentRewards, agentBanks, bankBins.
 */
public final class MoneyApi {
    private MoneyApi() {
    }

    /** The stand-in's withdrawal fees: with an invoice (piaoType 0) a tax fee, without one (1) a service fee. */
    static final double INVOICE_RATE = 0.01;
    static final double NO_INVOICE_RATE = 0.06;
    /** The smallest withdrawal. */
    static final double MIN_WITHDRAW = 100;
    /** Payment arrives this many days after the withdrawal. */
    static final long PAY_DAYS = 2;
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Reward types in the order of the account list (device rewards, shown as 已到账/待到账, come first). */
    static final int[] REWARD_ORDER = {5, 1, 2, 3, 4};
    static final String[] REWARD_NAMES = {"", "签约奖励金", "运维奖励金", "入驻奖励金", "红包奖励金", "设备奖励金"};
    /** The bill's moneyType of each reward type moved to the balance. */
    static final int[] REWARD_MONEY_TYPES = {0, 12, 13, 14, 15, 24};
    /** Bill moneyType of a withdrawal. */
    static final int MONEY_TYPE_WITHDRAW = 1;

    public static void register() {
        Backend.on("/app/AgentWithraw/SelectAgentmoney", MoneyApi::balance);
        Backend.on("/app/AgentWithraw/selectNewestWithrawBankNo", MoneyApi::withdrawCard);
        Backend.on("/app/AgentWithraw/insertAgentwithdraw", MoneyApi::withdraw);
        Backend.on("/app/AgentWithraw/SelectDetails", MoneyApi::withdrawals);
        Backend.on("/app/AgentWithraw/AgentbalanceDetails", MoneyApi::bill);
        Backend.on("/app/agpreload/insertPreloadOrder", MoneyApi::rechargeOrder);
        Backend.on("/app/agpreload/selectPreloadOrder", MoneyApi::rechargeOrders);
        Backend.on("/app/pay/weixin/getWxPayParam", MoneyApi::pay);
        Backend.on("/app/agentRewardMoney/selectAgentVariousMoneyNew", MoneyApi::rewardAccounts);
        Backend.on("/app/agentRewardMoney/selectRewardList", MoneyApi::rewardList);
        Backend.on("/app/agentRewardMoney/oneKeyWithdrawReward", MoneyApi::rewardToBalance);
        Backend.on("/app/AgentBank/selectBankList", MoneyApi::cards);
        Backend.on("/app/AgentBank/deleteAgentBank", MoneyApi::deleteCard);
        Backend.on("/app/AgentBank/discriminateBankNo", MoneyApi::bankName);
        Backend.on("/app/AgentBank/insertAgentBank", MoneyApi::addCard);
        Backend.on("/app/AgentLogin/changeLpwd", MoneyApi::changeLoginPassword);
        Backend.on("/app/AgentLogin/saleChangeLpwd", MoneyApi::changeSalesmanLoginPassword);
        Backend.on("/app/AgentLogin/changePaypwd", MoneyApi::changePayPassword);
        Backend.on("/app/AgentLogin/changeFpaypwd", MoneyApi::resetPayPassword);
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject region(Request req) {
        return Backend.row("regions", "agRegionId", req.value("agentRegionId", "agRegionId", "regionId"));
    }

    static double money(JSONObject row, String field) {
        return Backend.round2(row.optDouble(field, 0));
    }

    /** Newest first by the id field. */
    static List<JSONObject> newestFirst(List<JSONObject> rows, final String idField) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.sort(out, (a, b) -> Integer.compare(b.optInt(idField), a.optInt(idField)));
        return out;
    }

    /** Adds a movement to the region's bill: type 0 in, 1 out; showMoney is the balance after it. */
    static void bill(JSONObject region, int type, int moneyType, double amount, String remark) throws Exception {
        long now = Backend.now();
        JSONObject d = new JSONObject();
        d.put("detailId", Backend.nextId("balanceDetails", "detailId"));
        d.put("agRegionId", region.optInt("agRegionId"));
        d.put("type", type);
        d.put("moneyType", moneyType);
        d.put("payMoney", Backend.round2(amount));
        d.put("showMoney", money(region, "agMoney"));
        d.put("remark", remark);
        d.put("createDate", Backend.time(now));
        Backend.insert("balanceDetails", d);
    }

    /** "招商银行·储蓄卡 尾号7890". */
    static String cardText(String bankName, String bankNo) {
        return bankName + " 尾号" + (bankNo.length() >= 4 ? bankNo.substring(bankNo.length() - 4) : bankNo);
    }

    // ------------------------------------------------------------------ balance and withdrawals

    /** POST SelectAgentmoney {agentRegionId}: the region's balance. */
    static JSONObject balance(Request req) throws Exception {
        JSONObject r = region(req);
        if (r == null) {
            return Backend.fail(0, "区域不存在");
        }
        return Backend.ok("查询成功", Backend.obj("agentMoneyStr", money(r, "agMoney")));
    }

    /**
     * POST selectNewestWithrawBankNo {agentRegionId}: the card of the newest withdrawal while it is
     * still bound, else the first bound card, else "".
     */
    static JSONObject withdrawCard(Request req) throws Exception {
        JSONObject r = region(req);
        if (r == null) {
            return Backend.fail(0, "区域不存在");
        }
        List<JSONObject> cards = Backend.rows("agentBanks", "agentId", r.opt("agId"));
        JSONObject card = null;
        for (JSONObject w : newestFirst(Backend.rows("agentWithdrawals", "agRegionId", r.opt("agRegionId")), "withdrawId")) {
            card = Backend.row("agentBanks", "agentId", r.opt("agId"), "bankNo", w.opt("bankNum"));
            break;
        }
        if (card == null && !cards.isEmpty()) {
            card = cards.get(0);
        }
        return Backend.ok("查询成功", Backend.obj("bankNo", card == null ? "" : card.optString("bankNo"),
                "bankName", card == null ? "" : card.optString("bankName")));
    }

    /**
     * POST insertAgentwithdraw {bankName, rawMoney, bankNum, agentRegionId, agentName, agentPhone,
     * piaoType (0 with an invoice, 1 without), agentPayPwd (MD5)}: checks the pay password, the
     * card and the amount, lowers the balance and records the withdrawal (state 0, in progress).
     */
    static JSONObject withdraw(Request req) throws Exception {
        JSONObject r = region(req);
        if (r == null) {
            return Backend.fail(0, "区域不存在");
        }
        JSONObject agent = Backend.row("agents", "agId", r.opt("agId"));
        String payPass = agent == null ? "" : agent.optString("payPass");
        if (payPass.isEmpty()) {
            return Backend.fail(0, "请先设置支付密码");
        }
        if (!payPass.equalsIgnoreCase(req.strOr("", "agentPayPwd"))) {
            return Backend.fail(0, "支付密码错误");
        }
        String bankNum = req.strOr("", "bankNum").trim();
        JSONObject card = Backend.row("agentBanks", "agentId", r.opt("agId"), "bankNo", bankNum);
        if (card == null) {
            return Backend.fail(0, "请选择已绑定的银行卡");
        }
        double amount = Backend.round2(req.number(-1, "rawMoney"));
        if (amount < MIN_WITHDRAW) {
            return Backend.fail(0, "提现金额必须大于100");
        }
        if (amount > money(r, "agMoney")) {
            return Backend.fail(0, "提现金额不能大于账户余额");
        }
        int piaoType = req.integer(0, "piaoType");
        double fee = Backend.round2(amount * (piaoType == 0 ? INVOICE_RATE : NO_INVOICE_RATE));
        long now = Backend.now();
        int id = Backend.nextId("agentWithdrawals", "withdrawId");
        JSONObject w = new JSONObject();
        w.put("withdrawId", id);
        w.put("orderNum", "TX" + now + id);
        w.put("agRegionId", r.optInt("agRegionId"));
        w.put("bankName", card.optString("bankName"));
        w.put("bankNum", bankNum);
        w.put("rawMoney", amount);
        w.put("piaoType", piaoType);
        w.put("serviceMoney", fee);
        w.put("realMoney", Backend.round2(amount - fee));
        w.put("state", 0);
        w.put("agentName", req.strOr("", "agentName"));
        w.put("agentPhone", req.strOr("", "agentPhone"));
        w.put("createDate", Backend.time(now));
        w.put("forecastDate", Backend.time(now + PAY_DAYS * DAY_MS));
        Backend.insert("agentWithdrawals", w);
        r.put("agMoney", Backend.round2(money(r, "agMoney") - amount));
        bill(r, 1, MONEY_TYPE_WITHDRAW, amount, "提现到" + cardText(card.optString("bankName"), bankNum));
        return Backend.ok("提现申请已提交", null);
    }

    /** POST SelectDetails {agentRegionId, pageIndex, pageSize}: the region's withdrawals, newest first. */
    static JSONObject withdrawals(Request req) throws Exception {
        JSONObject r = region(req);
        List<JSONObject> rows = r == null ? new ArrayList<JSONObject>()
                : newestFirst(Backend.rows("agentWithdrawals", "agRegionId", r.opt("agRegionId")), "withdrawId");
        JSONArray out = new JSONArray();
        for (JSONObject w : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            JSONObject o = new JSONObject();
            o.put("withdrawtime", w.optString("createDate"));
            o.put("withdrawmoney", money(w, "rawMoney"));
            o.put("withdrawmode", cardText(w.optString("bankName"), w.optString("bankNum")));
            o.put("toAccountTime", w.optString("forecastDate"));
            o.put("YesOrNo", w.optInt("state"));
            o.put("withdrawid", w.optString("orderNum"));
            o.put("piaoType", w.optInt("piaoType"));
            o.put("serviceMoney", money(w, "serviceMoney"));
            o.put("realMoney", money(w, "realMoney"));
            out.put(o);
        }
        return Backend.ok("查询成功", out);
    }

    /** POST AgentbalanceDetails {pagesize, pageIndex, agentRegionId} (Volley, no session): the bill, newest first. */
    static JSONObject bill(Request req) throws Exception {
        JSONObject r = region(req);
        List<JSONObject> rows = r == null ? new ArrayList<JSONObject>()
                : newestFirst(Backend.rows("balanceDetails", "agRegionId", r.opt("agRegionId")), "detailId");
        JSONArray out = new JSONArray();
        for (JSONObject d : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            out.put(Backend.pick(d, "showMoney", "payMoney", "createDate", "type", "moneyType", "remark"));
        }
        return Backend.ok("查询成功", out);
    }

    // ------------------------------------------------------------------ recharge

    /** POST insertPreloadOrder {agRegionId, uType, money, rechargetype}: an unpaid order (state 0). */
    static JSONObject rechargeOrder(Request req) throws Exception {
        JSONObject r = region(req);
        if (r == null) {
            return Backend.fail(0, "区域不存在");
        }
        double amount = Backend.round2(req.number(-1, "money"));
        if (amount <= 0) {
            return Backend.fail(0, "请输入充值金额");
        }
        long now = Backend.now();
        int id = Backend.nextId("preloadOrders", "orderId");
        JSONObject o = new JSONObject();
        o.put("orderId", id);
        o.put("orderNum", "CZ" + now + id);
        o.put("agRegionId", r.optInt("agRegionId"));
        o.put("uType", req.integer(2, "uType"));
        o.put("money", amount);
        o.put("rechargetype", req.integer(1, "rechargetype"));
        o.put("state", 0);
        o.put("createDate", Backend.time(now));
        Backend.insert("preloadOrders", o);
        return Backend.ok("下单成功", Backend.obj("orderNum", o.getString("orderNum")));
    }

    /** POST getWxPayParam {orderNum}: the billing service is not here, so the order stays unpaid. */
    static JSONObject pay(Request req) {
        if (Backend.row("preloadOrders", "orderNum", req.strOr("", "orderNum")) == null) {
            return Backend.fail(0, "订单不存在");
        }
        return Backend.fail(0, "支付未完成，订单未支付");
    }

    /** POST selectPreloadOrder {agRegionId, uType, pageIndex, pageSize}: the orders, newest first. */
    static JSONObject rechargeOrders(Request req) throws Exception {
        List<JSONObject> rows = newestFirst(Backend.rows("preloadOrders", "agRegionId", req.value("agRegionId"),
                "uType", req.integer(2, "uType")), "orderId");
        JSONArray out = new JSONArray();
        for (JSONObject o : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            out.put(Backend.obj("rechargetime", o.optString("createDate"), "orderNum", o.optString("orderNum"),
                    "rechargetype", o.optInt("rechargetype"), "state", o.optInt("state"),
                    "rechargemoney", String.format("%.2f", o.optDouble("money"))));
        }
        return Backend.ok("查询成功", out);
    }

    // ------------------------------------------------------------------ reward accounts

    /**
     * POST selectAgentVariousMoneyNew {agRegionId}: row 0 is the account (balance, and the total
     * earned: profits plus rewards moved to the balance); then one row per reward type with what
     * waits to be moved (rewardMoney) and what was moved (alreadyWithdraw).
     */
    static JSONObject rewardAccounts(Request req) throws Exception {
        JSONObject r = region(req);
        if (r == null) {
            return Backend.fail(0, "区域不存在");
        }
        List<JSONObject> rewards = Backend.rows("agentRewards", "agRegionId", r.opt("agRegionId"));
        JSONArray out = new JSONArray();
        double earned = Backend.sum(Backend.rows("profits", "agRegionId", r.opt("agRegionId")), "money")
                + Backend.sum(rewards, "alreadyWithdraw");
        out.put(Backend.obj("rewardName", "代理商账户", "rewardMoney", money(r, "agMoney"),
                "alreadyWithdraw", Backend.round2(earned), "alreadyName", "代理商账户", "rewardType", 0));
        for (int type : REWARD_ORDER) {
            List<JSONObject> ofType = Backend.rows("agentRewards", "agRegionId", r.opt("agRegionId"), "rewardType", type);
            out.put(Backend.obj("rewardName", REWARD_NAMES[type], "rewardMoney", Backend.sum(ofType, "waitWithdraw"),
                    "alreadyWithdraw", Backend.sum(ofType, "alreadyWithdraw"), "alreadyName", REWARD_NAMES[type],
                    "rewardType", type));
        }
        return Backend.ok("查询成功", out);
    }

    /** POST selectRewardList {agRegionId, rewardType, pageIndex, pageSize}: the stores and what can be moved. */
    static JSONObject rewardList(Request req) throws Exception {
        int type = req.integer(0, "rewardType");
        List<JSONObject> rows = Backend.rows("agentRewards", "agRegionId", req.value("agRegionId"), "rewardType", type);
        JSONArray list = new JSONArray();
        for (JSONObject w : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            JSONObject o = Backend.pick(w, "storeName", "orderBackMoney", "waitWithdraw", "alreadyWithdraw",
                    "rewardMoney", "rechargeMoney", "redbagMoney");
            // 入驻 rows show what was moved as alreadyRewardMoney; 红包 rows also what waits as rewardMoney.
            o.put("alreadyRewardMoney", money(w, "alreadyWithdraw"));
            if (type == 4) {
                o.put("rewardMoney", money(w, "waitWithdraw"));
            }
            // Device rewards are read as total / arrived / waiting.
            o.put("totalReward", money(w, "rewardMoney"));
            o.put("alreadyReward", money(w, "alreadyWithdraw"));
            o.put("waitReward", money(w, "waitWithdraw"));
            list.put(o);
        }
        return Backend.ok("查询成功", Backend.obj("totalWithdraw", Backend.sum(rows, "waitWithdraw"), "rewardList", list));
    }

    /** POST oneKeyWithdrawReward {agRegionId, rewardType}: moves what waits in that reward account to the balance. */
    static JSONObject rewardToBalance(Request req) throws Exception {
        JSONObject r = region(req);
        int type = req.integer(0, "rewardType");
        if (r == null || type < 1 || type >= REWARD_NAMES.length) {
            return Backend.fail(0, "参数错误");
        }
        List<JSONObject> rows = Backend.rows("agentRewards", "agRegionId", r.opt("agRegionId"), "rewardType", type);
        double amount = Backend.sum(rows, "waitWithdraw");
        if (amount <= 0) {
            return Backend.fail(0, "暂无可提现金额");
        }
        for (JSONObject w : rows) {
            w.put("alreadyWithdraw", Backend.round2(money(w, "alreadyWithdraw") + money(w, "waitWithdraw")));
            w.put("waitWithdraw", 0);
        }
        r.put("agMoney", Backend.round2(money(r, "agMoney") + amount));
        bill(r, 0, REWARD_MONEY_TYPES[type], amount, REWARD_NAMES[type] + "转入余额");
        return Backend.ok("提现成功，已转入账户余额", null);
    }

    // ------------------------------------------------------------------ bank cards

    /** POST selectBankList {agentId, pageSize, pageIndex}: the agent's cards. */
    static JSONObject cards(Request req) throws Exception {
        List<JSONObject> rows = Backend.rows("agentBanks", "agentId", req.value("agentId"));
        JSONArray out = new JSONArray();
        for (JSONObject c : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            out.put(Backend.pick(c, "bankName", "bankNo", "bankImg", "bankLogo"));
        }
        return Backend.ok("查询成功", out);
    }

    /** POST deleteAgentBank {bankNo} (no session cookie): unbinds the card of the agent signed in. */
    static JSONObject deleteCard(Request req) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object agId : Backend.signedIn("agId")) {
            rows.addAll(Backend.rows("agentBanks", "agentId", agId, "bankNo", req.strOr("", "bankNo").trim()));
        }
        if (rows.isEmpty()) {
            return Backend.fail(0, "该银行卡不存在");
        }
        Backend.table("agentBanks").removeAll(rows);
        return Backend.ok("解绑成功", null);
    }

    /** The bank of a card number by its leading digits (table bankBins), or null. */
    static JSONObject bin(String bankNo) {
        JSONObject best = null;
        for (JSONObject b : Backend.table("bankBins")) {
            String bin = b.optString("bin");
            if (!bin.isEmpty() && bankNo.startsWith(bin)
                    && (best == null || bin.length() > best.optString("bin").length())) {
                best = b;
            }
        }
        return best;
    }

    static String digits(String bankNo) {
        return bankNo == null ? "" : bankNo.replace(" ", "");
    }

    /** POST discriminateBankNo {bankNo}: the bank and card type ("招商银行·储蓄卡"). */
    static JSONObject bankName(Request req) {
        String no = digits(req.str("bankNo"));
        if (!no.matches("\\d{12,19}")) {
            return Backend.fail(0, "请输入正确的银行卡号");
        }
        JSONObject b = bin(no);
        if (b == null) {
            return Backend.fail(0, "无法识别该银行卡，请核对卡号");
        }
        return Backend.ok("识别成功", Backend.obj("bankName", b.optString("bankName")));
    }

    /** Checks a new card (number, bank, SMS code of type 6 to the phone): an error reply, or null. */
    static JSONObject checkNewCard(Request req, String no, String phone) {
        if (!no.matches("\\d{12,19}") || bin(no) == null) {
            return Backend.fail(0, "请输入正确的银行卡号");
        }
        if (!phone.matches("1\\d{10}")) {
            return Backend.fail(0, "请输入正确的手机号");
        }
        if (!Backend.checkCode(req, phone, req.str("code"), 6)) {
            return Backend.fail(0, "验证码错误或已失效");
        }
        return null;
    }

    /** POST insertAgentBank {bankName, bankNo, code, bankCode, agentPhone, agentId, agentName}: binds a card. */
    static JSONObject addCard(Request req) throws Exception {
        String no = digits(req.str("bankNo"));
        Object agentId = req.value("agentId");
        if (Backend.row("agents", "agId", agentId) == null) {
            return Backend.fail(0, "代理商不存在");
        }
        if (Backend.row("agentBanks", "agentId", agentId, "bankNo", no) != null) {
            return Backend.fail(0, "该银行卡已绑定");
        }
        String phone = req.strOr("", "agentPhone").trim();
        JSONObject bad = checkNewCard(req, no, phone);
        if (bad != null) {
            return bad;
        }
        JSONObject c = new JSONObject();
        c.put("bankId", Backend.nextId("agentBanks", "bankId"));
        c.put("agentId", Integer.parseInt(String.valueOf(agentId)));
        c.put("bankNo", no);
        c.put("bankName", bin(no).optString("bankName"));
        c.put("bankImg", "");
        c.put("bankLogo", "");
        c.put("agentName", req.strOr("", "agentName"));
        c.put("agentPhone", phone);
        c.put("createDate", Backend.time(Backend.now()));
        Backend.insert("agentBanks", c);
        return Backend.ok("银行卡添加成功", null);
    }

    // ------------------------------------------------------------------ passwords

    /** Checks a new password pair: an error reply, or null. */
    static JSONObject checkNewPassword(String pass, String again) {
        if (pass.isEmpty()) {
            return Backend.fail(0, "请输入新密码");
        }
        if (!pass.equals(again)) {
            return Backend.fail(0, "两次输入的密码不一致");
        }
        return null;
    }

    /** Changes a login password on rows: the old one must match and differ from the new one. */
    static JSONObject changeLogin(Request req, List<JSONObject> rows, String field) throws Exception {
        if (rows.isEmpty()) {
            return Backend.fail(0, "该账号不存在");
        }
        String old = req.strOr("", "oldpwd");
        String pass = req.strOr("", "againpwd");
        if (!rows.get(0).optString(field).equalsIgnoreCase(old)) {
            return Backend.fail(0, "原密码错误");
        }
        JSONObject bad = checkNewPassword(pass, req.strOr("", "agpass"));
        if (bad != null) {
            return bad;
        }
        if (pass.equalsIgnoreCase(old)) {
            return Backend.fail(0, "旧密码与新密码不能相同");
        }
        for (JSONObject r : rows) {
            r.put(field, pass);
        }
        return Backend.ok("密码修改成功，请重新登录", null);
    }

    /** POST changeLpwd {agaccount, oldpwd, againpwd (new), agpass (repeat)} (Volley, no session). */
    static JSONObject changeLoginPassword(Request req) throws Exception {
        return changeLogin(req, Backend.rows("agents", "agAccount", req.strOr("", "agaccount").trim()), "agPass");
    }

    /** POST saleChangeLpwd: the same for every region row of a salesman (not an agent's own salesman identity). */
    static JSONObject changeSalesmanLoginPassword(Request req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : Backend.rows("salesmen", "salemanPhone", req.strOr("", "agaccount").trim())) {
            if (s.optInt("whetherAgentSale", 0) != 1) {
                rows.add(s);
            }
        }
        return changeLogin(req, rows, "salemanPwd");
    }

    /** POST changePaypwd {agaccount, oldpwd, agpass (new), againpwd (repeat)} (Volley, no session). */
    static JSONObject changePayPassword(Request req) throws Exception {
        JSONObject agent = Backend.row("agents", "agAccount", req.strOr("", "agaccount").trim());
        if (agent == null) {
            return Backend.fail(0, "该账号不存在");
        }
        if (agent.optString("payPass").isEmpty()) {
            return Backend.fail(0, "请先设置支付密码");
        }
        if (!agent.optString("payPass").equalsIgnoreCase(req.strOr("", "oldpwd"))) {
            return Backend.fail(0, "原支付密码错误");
        }
        String pass = req.strOr("", "agpass");
        JSONObject bad = checkNewPassword(pass, req.strOr("", "againpwd"));
        if (bad != null) {
            return bad;
        }
        agent.put("payPass", pass);
        return Backend.ok("支付密码修改成功", null);
    }

    /** POST changeFpaypwd {agaccount, code, agpass, againpwd}: first set or reset by an SMS code of type 4. */
    static JSONObject resetPayPassword(Request req) throws Exception {
        String phone = req.strOr("", "agaccount").trim();
        JSONObject agent = Backend.row("agents", "agAccount", phone);
        if (agent == null) {
            return Backend.fail(0, "该账号不存在");
        }
        String pass = req.strOr("", "agpass");
        JSONObject bad = checkNewPassword(pass, req.strOr("", "againpwd"));
        if (bad != null) {
            return bad;
        }
        if (!Backend.checkCode(req, phone, req.str("code"), 4)) {
            return Backend.fail(0, "验证码错误或已失效");
        }
        agent.put("payPass", pass);
        return Backend.ok("支付密码设置成功", null);
    }
}
