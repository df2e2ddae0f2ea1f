// Backend stand-in (a small replacement for the app's real server, which can't be had here): start and sign-in endpoints.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Version check, agent regions and totals, SMS codes, agent and salesman login (password and
 * SMS), register, forgotten login password, logout.
 *
 * Tables read: agents, regions, salesmen, agentAuths, profits, version.
 */
public final class LoginApi {
    private LoginApi() {
    }

    /** Code types (the app's getCode "type"): who may receive them. */
    private static final int[] NEW_PHONE_TYPES = {1};                // register
    private static final int[] AGENT_TYPES = {2, 4, 5, 10};          // forget login pwd, pay pwd, withdraw, quick login
    private static final int[] SALESMAN_TYPES = {8, 11, 12};         // forget login pwd, quick login, pay pwd
    private static final int[] ANY_PHONE_TYPES = {6, 7};             // bank card, new merchant

    public static void register() {
        Backend.on("/app/Alogin/force/update", LoginApi::version);
        Backend.on("/app/region/selectRegions", LoginApi::agentRegions);
        Backend.on("/app/AgentprofitAPP/selectAgentAllProfitAndMoney", LoginApi::profitAndMoney);
        Backend.on("/app/checkcode/getCode", LoginApi::getCode);
        Backend.on("/app/Alogin/AloginCheck", LoginApi::agentLogin);
        Backend.on("/app/Alogin/agQuickLogin", LoginApi::agentQuickLogin);
        Backend.on("/app/Aregister/AregisterCheck", LoginApi::registerAgent);
        Backend.on("/app/AgentLogin/changeFloginpwd", LoginApi::agentForgetPassword);
        Backend.on("/app/AgentLogin/SaleChangeFloginpwd", LoginApi::salesmanForgetPassword);
        Backend.on("/app/Alogin/out_login", LoginApi::logout);
        Backend.on("/app/Salesman/selectSalemanRegionNew", LoginApi::salesmanRegions);
        Backend.on("/app/Salesman/salemanQuickLogin", LoginApi::salesmanQuickLogin);
        Backend.on("/app/Salesman/AloginCheck", LoginApi::salesmanLogin);
    }

    // ------------------------------------------------------------------ version

    /**
     * GET .../force/update/{versionName}/{appType}. The newest "version" row of that app type is
     * the current release: newer than the caller's → its forceFlag (0 optional, 1 forced);
     * otherwise forceFlag 2 (no dialog; the settings screen says it is up to date).
     */
    static JSONObject version(Request req) throws Exception {
        String have = req.tail(0) == null ? "0" : req.tail(0);
        String appType = req.tail(1);
        JSONObject newest = null;
        for (JSONObject r : Backend.table("version")) {
            if (appType != null && r.has("appType") && !Backend.same(r.opt("appType"), appType)) {
                continue;
            }
            if (newest == null || compareVersions(r.optString("versionName"), newest.optString("versionName")) > 0) {
                newest = r;
            }
        }
        JSONObject data = new JSONObject();
        if (newest == null) {
            data.put("appDesc", new JSONArray());
            data.put("updateUrl", "");
            data.put("forceFlag", 2);
            data.put("isNewVersion", have);
            return Backend.ok("当前已是最新版本", data);
        }
        boolean newer = compareVersions(newest.optString("versionName"), have) > 0;
        JSONArray desc = newest.optJSONArray("appDesc");
        data.put("appDesc", desc == null ? new JSONArray() : desc);
        data.put("updateUrl", newest.optString("updateUrl", ""));
        data.put("forceFlag", newer ? newest.optInt("forceFlag", 0) : 2);
        data.put("isNewVersion", newest.optString("versionName"));
        return Backend.ok(newer ? "发现新版本" : "当前已是最新版本", data);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ agent regions and totals

    /** GET selectRegions?agId= : the agent's regions, with the authorization state of each. */
    static JSONObject agentRegions(Request req) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : Backend.rows("regions", "agId", req.str("agId", "agentId"))) {
            out.put(regionRow(r));
        }
        return Backend.ok("查询成功", out);
    }

    static JSONObject regionRow(JSONObject r) throws Exception {
        JSONObject o = new JSONObject();
        o.put("agRegionId", r.optInt("agRegionId"));
        o.put("agId", r.optInt("agId"));
        o.put("agProvinceId", r.optInt("agProvinceId"));
        o.put("agProvince", r.optString("agProvince"));
        o.put("agCityId", r.optInt("agCityId"));
        o.put("agCity", r.optString("agCity"));
        o.put("agRegion", r.optString("agRegion"));
        o.put("regionId", r.optString("regionId"));
        o.put("regionCode", r.optString("regionCode"));
        o.put("state", r.optInt("state", 1));
        o.put("firstRate", r.optString("firstRate", "0"));
        JSONObject auth = Backend.row("agentAuths", "agentRegionId", r.opt("agRegionId"));
        o.put("authState", auth == null ? 0 : 1);
        o.put("authAgentId", auth == null ? 0 : auth.optInt("agentAuthId"));
        return o;
    }

    /** GET selectAgentAllProfitAndMoney?agId= : balance over the agent's regions and profit earned in them. */
    static JSONObject profitAndMoney(Request req) throws Exception {
        String agId = req.str("agId", "agentId");
        if (Backend.row("agents", "agId", agId) == null) {
            return Backend.fail(0, "代理商不存在");
        }
        List<JSONObject> regions = Backend.rows("regions", "agId", agId);
        List<JSONObject> profits = new ArrayList<>();
        for (JSONObject r : regions) {
            profits.addAll(Backend.rows("profits", "agRegionId", r.opt("agRegionId")));
        }
        JSONObject data = new JSONObject();
        data.put("allProfit", Backend.sum(profits, "money"));
        data.put("allMoney", Backend.sum(regions, "agMoney"));
        return Backend.ok("查询成功", data);
    }

    // ------------------------------------------------------------------ SMS codes

    /** POST getCode {type, phone}: checks who may get this kind of code, then "sends" one. */
    static JSONObject getCode(Request req) {
        String phone = req.strOr("", "phone").trim();
        int type = req.integer(-1, "type");
        if (!phone.matches("1\\d{10}")) {
            return Backend.fail(0, "请输入正确的手机号码");
        }
        if (in(type, NEW_PHONE_TYPES)) {
            if (Backend.row("agents", "agAccount", phone) != null) {
                return Backend.fail(0, "该手机号已注册");
            }
        } else if (in(type, AGENT_TYPES)) {
            if (Backend.row("agents", "agAccount", phone) == null) {
                return Backend.fail(0, "该账号不存在");
            }
        } else if (in(type, SALESMAN_TYPES)) {
            if (Backend.row("salesmen", "salemanPhone", phone) == null) {
                return Backend.fail(0, "该账号不存在");
            }
        } else if (!in(type, ANY_PHONE_TYPES)) {
            return Backend.fail(0, "验证码类型错误");
        }
        Backend.sendCode(req, phone, type);
        return Backend.ok("验证码已发送，请注意查收", null);
    }

    private static boolean in(int v, int[] set) {
        for (int x : set) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ agent login

    /** POST AloginCheck {agAccount, agPass (MD5), regCode}. */
    static JSONObject agentLogin(Request req) throws Exception {
        JSONObject agent = Backend.row("agents", "agAccount", req.strOr("", "agAccount").trim());
        if (agent == null) {
            return Backend.fail(0, "账号不存在");
        }
        if (!agent.optString("agPass").equalsIgnoreCase(req.strOr("", "agPass"))) {
            return Backend.fail(0, "密码错误");
        }
        return finishAgentLogin(req, agent);
    }

    /** POST agQuickLogin {agAccount, checkCode, regCode}: an SMS code of type 10 replaces the password. */
    static JSONObject agentQuickLogin(Request req) throws Exception {
        String account = req.strOr("", "agAccount").trim();
        JSONObject agent = Backend.row("agents", "agAccount", account);
        if (agent == null) {
            return Backend.fail(0, "账号不存在");
        }
        JSONObject regFail = regCodeCheck(req, agent);
        if (regFail != null) {
            return regFail;
        }
        if (!Backend.checkCode(req, account, req.str("checkCode"), 10)) {
            return Backend.fail(0, "验证码错误或已失效");
        }
        return finishAgentLogin(req, agent);
    }

    /** Result 2 when the agent needs a second-level code and the request lacks the right one. */
    private static JSONObject regCodeCheck(Request req, JSONObject agent) {
        if (!agent.optBoolean("needRegCode", false)) {
            return null;
        }
        String given = req.strOr("", "regCode").trim();
        if (given.isEmpty()) {
            return Backend.fail(2, "请输入二级确认码");
        }
        if (!given.equals(agent.optString("regCode"))) {
            return Backend.fail(2, "二级确认码错误，请重新输入");
        }
        return null;
    }

    private static JSONObject finishAgentLogin(Request req, JSONObject agent) throws Exception {
        JSONObject regFail = regCodeCheck(req, agent);
        if (regFail != null) {
            return regFail;
        }
        if (agent.optInt("disabled", 0) == 1) {
            return Backend.fail(0, "该账号已停用");
        }
        req.session.put("agId", agent.optInt("agId"));
        JSONObject d = new JSONObject();
        d.put("agId", agent.optInt("agId"));
        d.put("agAccount", agent.optString("agAccount"));
        d.put("agPass", agent.optString("agPass"));
        d.put("agName", agent.optString("agName"));
        d.put("agNick", agent.optString("agNick"));
        d.put("regCode", agent.optString("regCode"));
        d.put("state", agent.optString("state", "1"));
        d.put("headImg", agent.optString("headImg"));
        d.put("payPass", agent.optString("payPass"));
        d.put("checkcodes", agent.optString("checkcodes"));
        d.put("cdate", agent.optString("cdate"));
        d.put("authState", agent.optInt("authState", 0));
        return Backend.ok("登录成功", d);
    }

    // ------------------------------------------------------------------ register, forgotten password, logout

    /** POST AregisterCheck {type:1, agentsPhone, agentsPwd (MD5), code, rcode (optional referrer code)}. */
    static JSONObject registerAgent(Request req) throws Exception {
        String phone = req.strOr("", "agentsPhone").trim();
        String pwd = req.strOr("", "agentsPwd");
        String rcode = req.strOr("", "rcode").trim();
        if (!phone.matches("1\\d{10}")) {
            return Backend.fail(0, "请输入正确的手机号码");
        }
        if (pwd.isEmpty()) {
            return Backend.fail(0, "请输入密码");
        }
        if (Backend.row("agents", "agAccount", phone) != null) {
            return Backend.fail(0, "该手机号已注册");
        }
        JSONObject referrer = null;
        if (!rcode.isEmpty()) {
            referrer = Backend.row("agents", "inviteCode", rcode);
            if (referrer == null) {
                referrer = Backend.row("agents", "agAccount", rcode);
            }
            if (referrer == null) {
                return Backend.fail(0, "授权码无效");
            }
        }
        if (!Backend.checkCode(req, phone, req.str("code"), NEW_PHONE_TYPES)) {
            return Backend.fail(0, "验证码错误或已失效");
        }
        int id = Backend.nextId("agents", "agId");
        JSONObject a = new JSONObject();
        a.put("agId", id);
        a.put("agAccount", phone);
        a.put("agPass", pwd);
        a.put("agName", phone);
        a.put("agNick", phone);
        a.put("needRegCode", false);
        a.put("regCode", "");
        a.put("state", "0");
        a.put("headImg", "");
        a.put("payPass", "");
        a.put("checkcodes", "");
        a.put("cdate", Backend.time(Backend.now()));
        a.put("authState", 0);
        a.put("inviteCode", "A" + String.format("%04d", id));
        a.put("referrerId", referrer == null ? 0 : referrer.optInt("agId"));
        Backend.insert("agents", a);
        return Backend.ok("注册成功", null);
    }

    /** POST changeFloginpwd {code, agaccount, agpass (MD5), againpwd (MD5)}: code type 2. */
    static JSONObject agentForgetPassword(Request req) throws Exception {
        String phone = req.strOr("", "agaccount", "agAccount").trim();
        List<JSONObject> agents = Backend.rows("agents", "agAccount", phone);
        return resetPassword(req, phone, agents, "agPass", new int[] {2});
    }

    /** POST SaleChangeFloginpwd {code, agaccount, agpass, againpwd}: code type 8; every region row of the phone. */
    static JSONObject salesmanForgetPassword(Request req) throws Exception {
        String phone = req.strOr("", "agaccount", "salemanPhone").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : Backend.rows("salesmen", "salemanPhone", phone)) {
            if (s.optInt("whetherAgentSale", 0) != 1) {
                rows.add(s);
            }
        }
        return resetPassword(req, phone, rows, "salemanPwd", new int[] {8});
    }

    private static JSONObject resetPassword(Request req, String phone, List<JSONObject> rows, String field,
            int[] types) throws Exception {
        String pass = req.strOr("", "agpass");
        if (rows.isEmpty()) {
            return Backend.fail(0, "该账号不存在");
        }
        if (pass.isEmpty()) {
            return Backend.fail(0, "请输入新密码");
        }
        if (!pass.equals(req.strOr("", "againpwd"))) {
            return Backend.fail(0, "两次输入的密码不一致");
        }
        if (!Backend.checkCode(req, phone, req.str("code"), types)) {
            return Backend.fail(0, "验证码错误或已失效");
        }
        for (JSONObject r : rows) {
            r.put(field, pass);
        }
        return Backend.ok("密码修改成功", null);
    }

    /** POST out_login {} (agent and salesman): forgets the session's login. */
    static JSONObject logout(Request req) {
        req.session.clear();
        return Backend.ok("退出成功", null);
    }

    // ------------------------------------------------------------------ salesman login

    /** The salesman rows of a phone whose password matches (an agent's own row follows the agent's password). */
    private static List<JSONObject> salesmanRows(String phone, String pwd) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : Backend.rows("salesmen", "salemanPhone", phone)) {
            if (pwd == null || salesmanPassword(s).equalsIgnoreCase(pwd)) {
                out.add(s);
            }
        }
        return out;
    }

    private static String salesmanPassword(JSONObject s) {
        if (s.optInt("whetherAgentSale", 0) == 1) {
            JSONObject agent = Backend.row("agents", "agId", s.opt("agentsId"));
            if (agent != null) {
                return agent.optString("agPass");
            }
        }
        return s.optString("salemanPwd");
    }

    /** One region cell of the salesman's region picker. */
    private static JSONObject salesmanRegionRow(JSONObject s) throws Exception {
        JSONObject r = Backend.row("regions", "agRegionId", s.opt("agRegionId"));
        if (r == null) {
            r = new JSONObject();
        }
        JSONObject agent = Backend.row("agents", "agId", r.opt("agId"));
        JSONObject o = new JSONObject();
        o.put("agRegionId", s.optInt("agRegionId"));
        o.put("salemanId", s.optInt("salemanId"));
        o.put("provinceId", r.optString("agProvinceId"));
        o.put("provinceName", r.optString("agProvince"));
        o.put("cityId", r.optString("agCityId"));
        o.put("cityName", r.optString("agCity"));
        o.put("regionId", r.optString("regionId"));
        o.put("regionName", r.optString("agRegion"));
        o.put("name", agent == null ? "" : agent.optString("agName"));
        o.put("headImg", agent == null ? "" : agent.optString("headImg"));
        o.put("tel", s.optString("salemanPhone"));
        o.put("pwd", salesmanPassword(s));
        return o;
    }

    private static JSONObject regionList(Request req, List<JSONObject> rows) throws Exception {
        List<JSONObject> active = new ArrayList<>();
        for (JSONObject s : rows) {
            if (s.optInt("delFlag", 0) == 0) {
                active.add(s);
            }
        }
        if (active.isEmpty()) {
            return Backend.fail(0, "该账号已停用");
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : Backend.page(active, req.pageIndex(), req.pageSize())) {
            out.put(salesmanRegionRow(s));
        }
        return Backend.ok("查询成功", out);
    }

    /** POST selectSalemanRegionNew {salemanPhone, salemanPwd (MD5), pageIndex, pageSize}: the regions the salesman works in. */
    static JSONObject salesmanRegions(Request req) throws Exception {
        String phone = req.strOr("", "salemanPhone").trim();
        if (Backend.row("salesmen", "salemanPhone", phone) == null) {
            return Backend.fail(0, "账号不存在");
        }
        List<JSONObject> rows = salesmanRows(phone, req.strOr("", "salemanPwd"));
        if (rows.isEmpty()) {
            return Backend.fail(0, "密码错误");
        }
        return regionList(req, rows);
    }

    /** POST salemanQuickLogin {salemanPhone, checkCode}: an SMS code of type 11, then the same list. */
    static JSONObject salesmanQuickLogin(Request req) throws Exception {
        String phone = req.strOr("", "salemanPhone").trim();
        if (Backend.row("salesmen", "salemanPhone", phone) == null) {
            return Backend.fail(0, "账号不存在");
        }
        if (!Backend.checkCode(req, phone, req.str("checkCode"), 11)) {
            return Backend.fail(0, "验证码错误或已失效");
        }
        return regionList(req, salesmanRows(phone, null));
    }

    /**
     * POST Salesman/AloginCheck {regionId (agRegionId), salemanPhone, salemanPwd}: logs in as the
     * salesman of that region. An agent switching to the salesman identity in one of their own
     * regions (agent account and password) gets a salesman row of their own (whetherAgentSale 1).
     */
    static JSONObject salesmanLogin(Request req) throws Exception {
        String phone = req.strOr("", "salemanPhone").trim();
        String pwd = req.strOr("", "salemanPwd");
        Object region = req.value("regionId", "agRegionId");
        JSONObject s = Backend.row("salesmen", "salemanPhone", phone, "agRegionId", region);
        if (s == null) {
            JSONObject agent = Backend.row("agents", "agAccount", phone);
            JSONObject r = Backend.row("regions", "agRegionId", region);
            if (agent != null && r != null && Backend.same(r.opt("agId"), agent.opt("agId"))
                    && agent.optString("agPass").equalsIgnoreCase(pwd)) {
                s = new JSONObject();
                s.put("salemanId", Backend.nextId("salesmen", "salemanId"));
                s.put("agentsId", agent.optInt("agId"));
                s.put("agRegionId", r.optInt("agRegionId"));
                s.put("salemanPhone", phone);
                s.put("salemanPwd", agent.optString("agPass"));
                s.put("salemanName", agent.optString("agName"));
                s.put("nickName", agent.optString("agNick"));
                s.put("headImg", agent.optString("headImg"));
                s.put("cardNo", "");
                s.put("radio", 0);
                s.put("roleFlag", 0);
                s.put("whetherAgentSale", 1);
                s.put("delFlag", 0);
                s.put("payPwd", agent.optString("payPass"));
                Backend.insert("salesmen", s);
            }
        }
        if (s == null || !salesmanPassword(s).equalsIgnoreCase(pwd)) {
            return Backend.fail(0, "账号或密码错误");
        }
        if (s.optInt("delFlag", 0) != 0) {
            return Backend.fail(0, "该账号已停用");
        }
        req.session.put("salemanId", s.optInt("salemanId"));
        JSONObject d = new JSONObject();
        d.put("salemanId", s.optInt("salemanId"));
        d.put("salemanName", s.optString("salemanName"));
        d.put("nickName", s.optString("nickName"));
        d.put("headImg", s.optString("headImg"));
        d.put("salemanPhone", s.optString("salemanPhone"));
        d.put("salemanPwd", salesmanPassword(s));
        d.put("agentsId", s.optInt("agentsId"));
        d.put("roleFlag", s.optInt("roleFlag", 0));
        d.put("whetherAgentSale", s.optInt("whetherAgentSale", 0));
        return Backend.ok("登录成功", d);
    }
}
