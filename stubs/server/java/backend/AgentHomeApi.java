// Backend stand-in (a small replacement for the app's real server, which can't be had here): the agent's home and my tabs.
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's home figures and the banner of the agent's and the salesman's homes; the region's
 * group-buy products (their detail, review and to-do count are TodoApi's, the ad switch AdApi's,
 * the balance of the my tab MoneyApi's); the cooperating (recommended) agents; avatar upload;
 * feedback.
 *
 * Tables read: regions, profits, slideImgs, products, merchants, agents, salesmen. Written:
 * agents/salesmen (headImg), uploads, questions.
 */
public final class AgentHomeApi {
    private AgentHomeApi() {
    }

    private static final String[] FEEDBACK_TITLES = {"客服咨询", "改进意见", "支付问题", "软件故障", "其他"};

    public static void register() {
        Backend.on("/app/Alogin/searchagentmoney", AgentHomeApi::money);
        Backend.on("/app/ordersAPP/selectAgentSlideImg", AgentHomeApi::banner);
        Backend.on("/app/agentProduct/selectAgentAllProductList", AgentHomeApi::products);
        Backend.on("/app/region/selectFirstRegions", AgentHomeApi::recommendedAgents);
        Backend.on("/app/Vupload/upload", AgentHomeApi::upload);
        Backend.on("/app/AgentQuestion/insertQuestion", AgentHomeApi::feedback);
        Backend.on("/app/Alogin/getIsconsent", AgentHomeApi::isConsent);
        Backend.on("/app/Alogin/updateIsconsent", AgentHomeApi::consent);
    }

    static JSONObject region(Request req) {
        return Backend.row("regions", "agRegionId", req.value("agentRegionId", "agRegionId", "regionId"));
    }

    // ------------------------------------------------------------------ home figures

    /**
     * GET searchagentmoney?regionId= (the agRegionId): the region's balance (agMoney, and as text
     * agMoneyStr), its pre-charged balance and the profit earned there.
     */
    static JSONObject money(Request req) throws Exception {
        JSONObject r = region(req);
        if (r == null) {
            return Backend.fail(0, "区域不存在");
        }
        JSONObject d = new JSONObject();
        d.put("agMoney", r.optDouble("agMoney", 0));
        d.put("agMoneyStr", String.format("%.2f", r.optDouble("agMoney", 0)));
        d.put("agPreloadMoney", r.optDouble("agPreloadMoney", 0));
        d.put("agentProfit", Backend.sum(Backend.rows("profits", "agRegionId", r.opt("agRegionId")), "money"));
        return Backend.ok("查询成功", d);
    }

    /**
     * POST selectAgentSlideImg {userType 0, agRegionId} (agent) or {userType 1, salemanId}
     * (salesman): the banner pictures of the region (the salesman's region for a salesman) and
     * their links, in order.
     */
    static JSONObject banner(Request req) throws Exception {
        int userType = req.integer(0, "userType");
        Object region = req.value("agRegionId", "regionId");
        if (userType == 1) {
            JSONObject s = Backend.row("salesmen", "salemanId", req.value("salemanId", "agSaleId"));
            region = s == null ? null : s.opt("agRegionId");
        }
        JSONArray imgs = new JSONArray();
        JSONArray links = new JSONArray();
        for (JSONObject r : Backend.rows("slideImgs", "userType", userType, "agRegionId", region)) {
            imgs.put(RedPacketApi.picture(r.optString("img")));
            links.put(r.optString("link"));
        }
        return Backend.ok("查询成功", Backend.obj("ImgList", imgs, "LinkList", links));
    }

    /** GET getIsconsent/{agId}: data 1 when the agent has agreed to the agreement, else 0. */
    static JSONObject isConsent(Request req) {
        JSONObject agent = Backend.row("agents", "agId", req.tail(0));
        if (agent == null) {
            return Backend.fail(0, "用户不存在");
        }
        return Backend.ok("查询成功", agent.optInt("isconsent", 0));
    }

    /** GET updateIsconsent/{agId}: the agent agrees. */
    static JSONObject consent(Request req) throws Exception {
        Backend.row("agents", "agId", Integer.valueOf(req.tail.get(0))).put("isconsent", 1);
        return Backend.ok("已同意", null);
    }

    // ------------------------------------------------------------------ group-buy products

    /** POST selectAgentAllProductList {agRegionId, pageIndex, pageSize}: the products of the region's merchants, newest first. */
    static JSONObject products(Request req) throws Exception {
        Object region = req.value("agRegionId", "agentRegionId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : Backend.table("products")) {
            JSONObject m = MerchantApi.merchant(p.opt("merchantId"));
            if (m != null && Backend.same(m.opt("agRegionId"), region)) {
                rows.add(p);
            }
        }
        return TodoApi.productPage(req, MoneyApi.newestFirst(rows, "productId"));
    }

    // ------------------------------------------------------------------ cooperating agents

    /**
     * GET selectFirstRegions?regionCode= : the agents that the agent of this region recommended,
     * one row per region they run, with what the recommendation earned there (their profit there
     * times the recommending region's firstRate).
     */
    static JSONObject recommendedAgents(Request req) throws Exception {
        JSONObject mine = Backend.row("regions", "regionCode", req.strOr("", "regionCode"));
        JSONArray out = new JSONArray();
        if (mine == null) {
            return Backend.ok("查询成功", out);
        }
        double rate = Double.parseDouble(mine.optString("firstRate", "0"));
        for (JSONObject a : Backend.rows("agents", "referrerId", mine.opt("agId"))) {
            for (JSONObject r : Backend.rows("regions", "agId", a.opt("agId"))) {
                double profit = Backend.sum(Backend.rows("profits", "agRegionId", r.opt("agRegionId")), "money");
                out.put(Backend.obj("tel", a.optString("agAccount"), "agName", a.optString("agName"), "headImg",
                        a.optString("headImg"), "areaName", r.optString("agCity") + r.optString("agRegion"),
                        "recommendMoney", Math.round(profit * rate * 10000) / 10000.0));
            }
        }
        return Backend.ok("查询成功", out);
    }

    // ------------------------------------------------------------------ avatar and feedback

    /**
     * POST Vupload/upload {type (1 agent, 2 salesman), id, img (Base64 PNG, line breaks allowed)}:
     * keeps the picture, makes it the account's head image and returns its address.
     */
    static JSONObject upload(Request req) throws Exception {
        int type = req.integer(0, "type");
        Object id = req.value("id");
        List<JSONObject> owners = type == 1 ? Backend.rows("agents", "agId", id)
                : type == 2 ? Backend.rows("salesmen", "salemanId", id) : Collections.<JSONObject>emptyList();
        if (owners.isEmpty()) {
            return Backend.fail(0, "用户不存在");
        }
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(req.strOr("", "img"));
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            return Backend.fail(0, "图片格式错误");
        }
        String url = PageApi.keep("head", png).optString("imgPath");
        for (JSONObject o : owners) {
            o.put("headImg", url);
        }
        return Backend.ok("上传成功", url);
    }

    /** POST insertQuestion {title (one of the app's five kinds), content, agentRegionId}. */
    static JSONObject feedback(Request req) throws Exception {
        String title = req.strOr("", "title").trim();
        String content = req.strOr("", "content").trim();
        JSONObject r = region(req);
        if (r == null) {
            return Backend.fail(0, "区域不存在");
        }
        int type = 0;
        for (int i = 0; i < FEEDBACK_TITLES.length; i++) {
            if (FEEDBACK_TITLES[i].equals(title)) {
                type = i + 1;
            }
        }
        if (type == 0) {
            return Backend.fail(0, "请选择分类");
        }
        if (content.isEmpty()) {
            return Backend.fail(0, "内容不能为空");
        }
        Backend.insert("questions", Backend.obj("questionId", Backend.nextId("questions", "questionId"), "agentRegionId",
                r.optInt("agRegionId"), "type", type, "title", title, "content", content, "createDate",
                Backend.time(Backend.now())));
        return Backend.ok("提交成功，感谢您的反馈", null);
    }
}
