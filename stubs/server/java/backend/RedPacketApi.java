// Backend stand-in (a small replacement for the app's real server, which can't be had here): red packets.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Red packets of merchants: the agent's and the salesman's lists, the detail, the reviews of both
 * (approve, reject, takedown), delete and create, priority-delivery merchants, and the region
 * rates creating needs (which the store form reads too). What else creating uses is answered
 * elsewhere: image upload (StoreApi), the salesman's settled merchants and the store types
 * (MerchantApi), the region tree (StoreApi).
 *
 * Tables: redbags (merchantId; salemanId = the merchant's salesman; status 0 awaiting the
 * salesman, 1 awaiting the agent, 2 running, 3 taken down, 4 rejected, 5 expired, 6 takedown asked
 * by the merchant, 7 takedown awaiting the agent; type 2 cash, 3 goods; setUserType 1 = created by
 * the salesman creatorId; takePutId = priority-delivery merchant ids), merchants, regions,
 * regionRates. Requests call the merchant storeId and the salesman agSaleId.
 */
public final class RedPacketApi {
    private RedPacketApi() {
    }

    public static void register() {
        Backend.on("/app/UserBonus/getAgentMerchantBonus", RedPacketApi::agentList);
        Backend.on("/app/UserBonus/getSalamanMerchantBonus", RedPacketApi::salesmanList);
        Backend.on("/app/CorpRedBag/searchRedbagDetail", RedPacketApi::detail);
        Backend.on("/app/CorpRedBag/agentCheckRedbag", RedPacketApi::agentCheck);
        Backend.on("/app/CorpRedBag/checkCorpRedbag", RedPacketApi::salesmanCheck);
        Backend.on("/app/UserBonus/deleteSalemanRedbag", RedPacketApi::delete);
        Backend.on("/app/CorpRedBag/salemanCreateRedBag", RedPacketApi::create);
        Backend.on("/app/UserBonus/selectRedbagFirstStore", RedPacketApi::firstStores);
        Backend.on("/app/enter/setPriorityDeliveryNum", RedPacketApi::priorityNum);
        Backend.on("/app/UserBonus/getMerchantInfos", RedPacketApi::merchantInfos);
        Backend.on("/app/agentSetRate", RedPacketApi::rates);
    }

    // ------------------------------------------------------------------ shared helpers

    static JSONObject region(Object agRegionId) {
        JSONObject r = Backend.row("regions", "agRegionId", agRegionId);
        return r == null ? new JSONObject() : r;
    }

    static JSONObject bag(Object id) {
        return id == null ? null : Backend.row("redbags", "redbagId", id);
    }

    /** The packet's region: its merchant's. */
    static Object regionOf(JSONObject bag) {
        JSONObject m = MerchantApi.merchant(bag.opt("merchantId"));
        return m == null ? null : m.opt("agRegionId");
    }

    static String merchantName(Object merchantId) {
        JSONObject m = MerchantApi.merchant(merchantId);
        return m == null ? "" : m.optString("merchantName");
    }

    /** A picture address that is never empty (screens load it unchecked): the stored one or the stand-in's placeholder. */
    static String picture(String stored) {
        if (stored != null && !stored.isEmpty()) {
            return stored;
        }
        return Backend.address() + PageApi.PLACEHOLDER;
    }

    static boolean nameMatches(Object merchantId, String name) {
        return name == null || name.trim().isEmpty() || merchantName(merchantId).contains(name.trim());
    }

    /** A list row of the red-packet tabs. */
    static JSONObject listRow(JSONObject b) throws Exception {
        JSONObject o = new JSONObject();
        o.put("imageUrl", picture(b.optString("pic")));
        o.put("bounsName", b.optString("name"));
        o.put("account", b.optDouble("money", 0));
        o.put("putNum", b.optInt("count"));
        o.put("receiveNum", b.optInt("receiveNum"));
        o.put("usingNum", b.optInt("usingNum"));
        o.put("bonusState", b.optInt("status"));
        o.put("bonusId", b.optInt("redbagId"));
        o.put("bonusTypeId", b.optInt("type", 2));
        o.put("setUserType", b.optInt("setUserType"));
        o.put("merchantName", merchantName(b.opt("merchantId")));
        return o;
    }

    static JSONObject page(Request req, List<JSONObject> bags) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : Backend.page(MoneyApi.newestFirst(bags, "redbagId"), req.pageIndex(), req.pageSize())) {
            out.put(listRow(b));
        }
        return Backend.ok("查询成功", out);
    }

    // ------------------------------------------------------------------ lists

    /** POST getAgentMerchantBonus {agentRegionId, pageIndex, pageSize, state?, merchantName?}: the region's packets. */
    static JSONObject agentList(Request req) throws Exception {
        Object regionId = req.value("agentRegionId", "agRegionId");
        Integer state = req.has("state") ? req.integer(-1, "state") : null;
        String name = req.str("merchantName");
        List<JSONObject> bags = new ArrayList<>();
        for (JSONObject b : Backend.table("redbags")) {
            if (Backend.same(regionOf(b), regionId) && (state == null || b.optInt("status") == state)
                    && nameMatches(b.opt("merchantId"), name)) {
                bags.add(b);
            }
        }
        return page(req, bags);
    }

    /** POST getSalamanMerchantBonus {salemanId, pageIndex, pageSize, status?, merchantName?}: packets of the salesman's merchants. */
    static JSONObject salesmanList(Request req) throws Exception {
        Object salemanId = req.value("salemanId");
        Integer status = req.has("status") ? req.integer(-1, "status") : null;
        String name = req.str("merchantName");
        List<JSONObject> bags = new ArrayList<>();
        for (JSONObject b : Backend.table("redbags")) {
            if (Backend.same(b.opt("salemanId"), salemanId) && (status == null || b.optInt("status") == status)
                    && nameMatches(b.opt("merchantId"), name)) {
                bags.add(b);
            }
        }
        return page(req, bags);
    }

    // ------------------------------------------------------------------ detail

    /** GET searchRedbagDetail/{redbagId}. */
    static JSONObject detail(Request req) throws Exception {
        JSONObject b = bag(req.tail(0));
        if (b == null) {
            return Backend.fail(0, "该红包不存在或已删除");
        }
        JSONObject m = MerchantApi.merchant(b.opt("merchantId"));
        if (m == null) {
            m = new JSONObject();
        }
        JSONObject r = region(m.opt("agRegionId"));
        JSONObject d = new JSONObject();
        d.put("redbagId", b.optInt("redbagId"));
        d.put("name", b.optString("name"));
        d.put("pic", picture(b.optString("pic")));
        d.put("smallPic", picture(b.optString("smallPic")));
        d.put("status", b.optInt("status"));
        d.put("outReasion", b.optString("outReasion"));
        d.put("money", b.optDouble("money", 0));
        d.put("conditionMoney", b.optDouble("conditionMoney", 0));
        d.put("avail", b.optDouble("avail", 0));
        d.put("commission", b.optDouble("commission", 0));
        d.put("type", b.optInt("type", 2));
        d.put("setUserType", b.optInt("setUserType"));
        d.put("agSaleId", b.optInt("salemanId"));
        d.put("storeId", String.valueOf(b.opt("merchantId")));
        d.put("storeName", m.optString("merchantName"));
        d.put("cpAccount", m.optString("cpAccount"));
        d.put("province", r.optString("agProvince"));
        d.put("city", r.optString("agCity"));
        d.put("region", r.optString("agRegion"));
        d.put("street", m.optString("street"));
        d.put("details", m.optString("details"));
        d.put("mapLat", m.optString("lat", "0"));
        d.put("mapLng", m.optString("lng", "0"));
        d.put("remark", b.optString("remark"));
        d.put("startDate", b.optString("startDate"));
        d.put("endDate", b.optString("endDate"));
        d.put("rule", b.optString("rule", "[]"));
        JSONArray fcs = new JSONArray();
        for (JSONObject f : priorityMerchants(b)) {
            fcs.put(Backend.obj("storeSmallPic", picture(f.optString("imgUrl")),
                    "storeName", f.optString("merchantName")));
        }
        d.put("fcsList", fcs);
        return Backend.ok("查询成功", d);
    }

    static List<JSONObject> priorityMerchants(JSONObject b) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = b.optJSONArray("takePutId");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject m = MerchantApi.merchant(ids.opt(i));
            if (m != null) {
                out.add(m);
            }
        }
        return out;
    }

    /** POST selectRedbagFirstStore {redbagId, pageIndex, pageSize}: the packet's priority-delivery merchants. */
    static JSONObject firstStores(Request req) throws Exception {
        JSONObject b = bag(req.value("redbagId"));
        JSONArray out = new JSONArray();
        if (b == null) {
            return Backend.fail(0, "该红包不存在或已删除");
        }
        for (JSONObject m : Backend.page(priorityMerchants(b), req.pageIndex(), req.pageSize())) {
            out.put(Backend.obj("storeName", m.optString("merchantName"),
                    "storePic", picture(m.optString("imgUrl")),
                    "details", m.optString("address") + m.optString("street"),
                    "per", m.optString("per", "0")));
        }
        return Backend.ok("查询成功", out);
    }

    // ------------------------------------------------------------------ reviews

    /** Common checks of a review request; null when it may go on. */
    private static JSONObject reviewCheck(Request req, JSONObject b) {
        if (b == null) {
            return Backend.fail(0, "该红包不存在或已删除");
        }
        if (req.has("storeId") && !Backend.same(req.value("storeId"), b.opt("merchantId"))) {
            return Backend.fail(0, "红包与商户不符");
        }
        if (!Backend.same(req.value("agSaleId"), b.opt("salemanId"))) {
            return Backend.fail(0, "业务员信息有误，无权处理该红包");
        }
        return null;
    }

    private static JSONObject move(JSONObject b, int to, String reason, String message) throws Exception {
        b.put("status", to);
        if (reason != null) {
            b.put("outReasion", reason);
        }
        b.put("checkTime", Backend.time(Backend.now()));
        return Backend.ok(message, null);
    }

    /**
     * POST agentCheckRedbag {storeId, status, agSaleId, redbagId, statused?, outReasion?}: the
     * agent's review (approve 1→2, takedown answer 7→3 or 7→2 with statused 7), a rejection with a
     * reason (0|1→4) and a takedown with a reason (2→3 with statused 2).
     */
    static JSONObject agentCheck(Request req) throws Exception {
        JSONObject b = bag(req.value("redbagId"));
        JSONObject refused = reviewCheck(req, b);
        if (refused != null) {
            return refused;
        }
        int from = b.optInt("status");
        int to = req.integer(-1, "status");
        int statused = req.integer(0, "statused");
        String reason = req.strOr("", "outReasion").trim();
        if (to == 2 && statused == 0 && from == 1) {
            return move(b, 2, null, "审核通过，红包开始投放");
        }
        if (to == 2 && statused == 7 && from == 7) {
            return move(b, 2, null, "已拒绝下架，红包继续投放");
        }
        if (to == 3 && statused == 0 && from == 7) {
            return move(b, 3, null, "已同意下架");
        }
        if (to == 3 && statused == 2 && from == 2) {
            return reason.isEmpty() ? Backend.fail(0, "请选择下架原因") : move(b, 3, reason, "下架成功");
        }
        if (to == 4 && (from == 0 || from == 1)) {
            return reason.isEmpty() ? Backend.fail(0, "请填写驳回原因") : move(b, 4, reason, "已驳回该红包");
        }
        return Backend.fail(0, "该红包当前状态不能进行此操作");
    }

    /** POST checkCorpRedbag {storeId, status, agSaleId, redbagId}: the salesman's review (0→1, 6→7, 6→2). */
    static JSONObject salesmanCheck(Request req) throws Exception {
        JSONObject b = bag(req.value("redbagId"));
        JSONObject refused = reviewCheck(req, b);
        if (refused != null) {
            return refused;
        }
        int from = b.optInt("status");
        int to = req.integer(-1, "status");
        if (to == 1 && from == 0) {
            return move(b, 1, null, "审核通过，等待代理商审核");
        }
        if (to == 7 && from == 6) {
            return move(b, 7, null, "已同意下架，等待代理商审核");
        }
        if (to == 2 && from == 6) {
            return move(b, 2, null, "已拒绝下架，红包继续投放");
        }
        return Backend.fail(0, "该红包当前状态不能进行此操作");
    }

    /** POST deleteSalemanRedbag {salemanId, redbagId}: a packet the salesman created, not yet running. */
    static JSONObject delete(Request req) {
        JSONObject b = bag(req.value("redbagId"));
        if (b == null) {
            return Backend.fail(0, "该红包不存在或已删除");
        }
        if (b.optInt("setUserType") == 0 || !Backend.same(b.opt("creatorId"), req.value("salemanId"))) {
            return Backend.fail(0, "只能删除自己创建的红包");
        }
        if (b.optInt("status") != 0 && b.optInt("status") != 1) {
            return Backend.fail(0, "该红包已投放，不能删除");
        }
        Backend.table("redbags").remove(b);
        return Backend.ok("删除成功", null);
    }

    // ------------------------------------------------------------------ create

    static JSONObject rateRow(Object agRegionId) {
        return Backend.row("regionRates", "agRegionId", agRegionId);
    }

    /**
     * POST salemanCreateRedBag {storeId, agSaleId, name, pic, smallPic, count, money, conditionMoney,
     * type (0 goods, 1 conditional cash, 2 cash), sdate, edate, remark, rule (JSON text),
     * takePutId [merchant ids], avail, commission, mark}: a packet of one of the salesman's
     * merchants, sent to the agent's review (status 1).
     */
    static JSONObject create(Request req) throws Exception {
        JSONObject m = MerchantApi.merchant(req.value("storeId"));
        Object salemanId = req.value("agSaleId");
        if (m == null || m.optInt("settledState") != 3 || !Backend.same(m.opt("salemanId"), salemanId)) {
            return Backend.fail(0, "请选择您名下已入驻的商户");
        }
        String name = req.strOr("", "name").trim();
        String pic = req.strOr("", "pic");
        int count = req.integer(0, "count");
        double money = req.number(0, "money");
        JSONObject rate = rateRow(m.opt("agRegionId"));
        double minMoney = rate == null ? 0 : rate.optDouble("redbagMoney", 0);
        if (pic.isEmpty()) {
            return Backend.fail(0, "请先上传店招图");
        }
        if (name.isEmpty()) {
            return Backend.fail(0, "请输入红包名");
        }
        if (count < 500 || count > 5000) {
            return Backend.fail(0, "红包个数必须在500到5000之间");
        }
        if (money < minMoney || money <= 0 || money > 1000000) {
            return Backend.fail(0, "红包价值必须大于" + minMoney);
        }
        Date start = date(req.str("sdate"));
        Date end = date(req.str("edate"));
        if (start == null || end == null) {
            return Backend.fail(0, "请选择红包的开始和结束时间");
        }
        if (start.before(date(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))) {
            return Backend.fail(0, "开始时间不能早于今天");
        }
        if (!end.after(start)) {
            return Backend.fail(0, "开始时间必须小于结束时间");
        }
        JSONArray takePut = new JSONArray();
        JSONArray ids = req.body.optJSONArray("takePutId");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject f = MerchantApi.merchant(ids.opt(i));
            if (f == null || f.optInt("settledState") != 3) {
                return Backend.fail(0, "优先投放商户不存在");
            }
            takePut.put(f.optInt("merchantId"));
        }
        int limit = rate == null ? 0 : rate.optInt("priorityNum", 0);
        if (takePut.length() > limit) {
            return Backend.fail(0, "优先投放商户最多" + limit + "个");
        }
        int kind = req.integer(0, "type");
        JSONObject b = new JSONObject();
        b.put("redbagId", Backend.nextId("redbags", "redbagId"));
        b.put("merchantId", m.optInt("merchantId"));
        b.put("salemanId", m.optInt("salemanId"));
        b.put("name", name);
        b.put("pic", pic);
        b.put("smallPic", req.strOr(pic, "smallPic"));
        b.put("money", money);
        b.put("count", count);
        b.put("receiveNum", 0);
        b.put("usingNum", 0);
        b.put("status", 1);
        b.put("type", kind == 0 ? 3 : 2);
        b.put("conditionMoney", kind == 1 ? req.number(0, "conditionMoney") : 0);
        b.put("avail", req.number(money, "avail"));
        b.put("commission", req.number(0, "commission"));
        b.put("startDate", req.str("sdate"));
        b.put("endDate", req.str("edate"));
        b.put("remark", req.strOr("", "remark"));
        b.put("rule", req.strOr("[]", "rule"));
        b.put("outReasion", "");
        b.put("setUserType", 1);
        b.put("creatorId", req.integer(0, "agSaleId"));
        b.put("takePutId", takePut);
        b.put("createTime", Backend.now());
        Backend.insert("redbags", b);
        return Backend.ok("红包创建成功，等待代理商审核", null);
    }

    private static Date date(String s) {
        if (s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** POST setPriorityDeliveryNum {storeId}: how many priority-delivery merchants a packet of this merchant may name. */
    static JSONObject priorityNum(Request req) {
        JSONObject m = MerchantApi.merchant(req.value("storeId"));
        if (m == null) {
            return Backend.fail(0, "商户不存在");
        }
        JSONObject rate = rateRow(m.opt("agRegionId"));
        return Backend.ok("查询成功", rate == null ? 0 : rate.optInt("priorityNum", 0));
    }

    /**
     * POST agentSetRate {agRegionId}: the region's red-packet rate and lowest packet value (the
     * create screen) and the store promotion fee (the store form).
     */
    static JSONObject rates(Request req) throws Exception {
        JSONObject rate = rateRow(req.value("agRegionId"));
        if (rate == null) {
            return Backend.fail(0, "该区域尚未设置费率");
        }
        return Backend.ok("查询成功", Backend.pick(rate, "redbagRate", "redbagMoney", "storeRate"));
    }

    // ------------------------------------------------------------------ merchants to choose from

    /**
     * POST getMerchantInfos {storeId, pageIndex, pageSize, provinceId, cityId, areaId, storeType?,
     * store_type_small?, merchantName?}: settled merchants of the area (other than the packet's
     * own) that may get the packet first.
     */
    static JSONObject merchantInfos(Request req) throws Exception {
        JSONObject own = MerchantApi.merchant(req.value("storeId"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : Backend.table("merchants")) {
            JSONObject r = region(m.opt("agRegionId"));
            if (m.optInt("settledState") != 3 || Backend.same(m.opt("merchantId"), req.value("storeId"))
                    || !areaMatches(req.str("provinceId"), r.opt("agProvinceId"))
                    || !areaMatches(req.str("cityId"), r.opt("agCityId"))
                    || !areaMatches(req.str("areaId"), r.opt("regionId"))
                    || (req.has("storeType") && !Backend.same(m.opt("storeSort"), req.value("storeType")))
                    || (req.has("store_type_small") && !Backend.same(m.opt("storeSortSmall"), req.value("store_type_small")))
                    || !m.optString("merchantName").contains(req.strOr("", "merchantName").trim())) {
                continue;
            }
            rows.add(m);
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            out.put(Backend.obj("merchantId", m.optInt("merchantId"), "merchantName", m.optString("merchantName"),
                    "imgUrl", m.optString("imgUrl"), "address", m.optString("address"), "street", m.optString("street"),
                    "per", m.has("per") ? m.opt("per") : null, "distance", distance(own, m)));
        }
        return Backend.ok("查询成功", out);
    }

    private static boolean areaMatches(String wanted, Object actual) {
        return wanted == null || wanted.trim().isEmpty() || Backend.same(wanted, actual);
    }

    /** Kilometres between two merchants' map points (0 when either has none). */
    static double distance(JSONObject a, JSONObject b) {
        if (a == null || !a.has("lat") || !b.has("lat")) {
            return 0;
        }
        return MerchantApi.distance(b, a.optDouble("lat"), a.optDouble("lng"));
    }
}
