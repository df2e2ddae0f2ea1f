// Backend stand-in (a small replacement for the app's real server, which can't be had here): the agent's advertising.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 广告发布: the platform switch that offers the ad screen, and sending and listing ads (the screen's
 * balances are AgentHomeApi's, its image upload StoreApi's). A free ad (adType 0) costs nothing; a
 * paid multimedia ad (adType 1) needs the agent's pay password and at least 100 yuan, taken from
 * the region's pre-charged balance (agPreloadMoney).
 *
 * Tables: settings, regions, agents (read); ads (written); regions.agPreloadMoney.
 */
public final class AdApi {
    private AdApi() {
    }

    /** The least a paid ad may cost. */
    static final double MIN_PAID = 100;

    public static void register() {
        Backend.on("/app/Alogin/switchOn_Off", AdApi::adSwitch);
        Backend.on("/app/mediaad/sendMediaAd", AdApi::send);
        Backend.on("/app/mediaad/selectMediaAd", AdApi::list);
    }

    /**
     * GET switchOn_Off (the legacy home): data = the adSwitch setting (0 = its 广告发布 tile opens
     * the ad screen, 1 = it opens the cooperating agents).
     */
    static JSONObject adSwitch(Request req) {
        JSONObject s = Backend.row("settings", "name", "adSwitch");
        return Backend.ok("查询成功", s == null ? 0 : s.optInt("value"));
    }

    /**
     * POST sendMediaAd {agentId, agRegionId, adType, remark, sendArea, ...; paid: money, payPass
     * (MD5), adPic}: result 1 with the ad stored (adStatus 0, awaiting review); result 0 when a
     * field or the payment is refused.
     */
    static JSONObject send(Request req) throws Exception {
        JSONObject region = Backend.row("regions", "agRegionId", req.value("agRegionId"));
        JSONObject agent = Backend.row("agents", "agId", req.value("agentId"));
        if (region == null || agent == null || !Backend.same(region.opt("agId"), agent.opt("agId"))) {
            return Backend.fail(0, "代理商区域错误");
        }
        int adType = req.integer(-1, "adType");
        String remark = req.strOr("", "remark").trim();
        if (remark.isEmpty()) {
            return Backend.fail(0, "请填写广告内容");
        }
        double money = 0;
        if (adType == 1) {
            money = req.number(-1, "money");
            if (req.strOr("", "adPic").trim().isEmpty()) {
                return Backend.fail(0, "请上传广告图片");
            }
            if (money < MIN_PAID) {
                return Backend.fail(0, "广告红包最低金额不能低于100");
            }
            if (agent.optString("payPass").isEmpty()) {
                return Backend.fail(0, "请先设置支付密码");
            }
            if (!agent.optString("payPass").equalsIgnoreCase(req.strOr("", "payPass"))) {
                return Backend.fail(0, "支付密码错误");
            }
            double preload = region.optDouble("agPreloadMoney", 0);
            if (preload < money) {
                return Backend.fail(0, "预充值余额不足，请先充值");
            }
            region.put("agPreloadMoney", Backend.round2(preload - money));
        } else if (adType != 0) {
            return Backend.fail(0, "广告类型错误");
        }
        String area = req.strOr("", "sendArea").trim();
        JSONObject ad = new JSONObject();
        ad.put("adId", Backend.nextId("ads", "adId"));
        ad.put("agRegionId", region.optInt("agRegionId"));
        ad.put("agentId", agent.optInt("agId"));
        ad.put("adType", adType);
        ad.put("adName", req.strOr(adType == 0 ? "单媒体红包" : "多媒体红包", "adName"));
        ad.put("remark", remark);
        ad.put("sendArea", area.isEmpty() ? region.optString("agProvince") + region.optString("agCity")
                + region.optString("agRegion") : area);
        for (String f : new String[] {"sendAge", "sendMoney", "sendTime", "pass", "adPic", "adUrl"}) {
            ad.put(f, req.strOr("", f));
        }
        ad.put("habit1", req.integer(0, "habit1"));
        ad.put("habit2", req.integer(0, "habit2"));
        ad.put("alluser", req.strOr("0", "alluser"));
        ad.put("money", money);
        ad.put("adStatus", 0);
        ad.put("createDate", Backend.time(Backend.now()));
        Backend.insert("ads", ad);
        return Backend.ok("发布成功", null);
    }

    /** POST selectMediaAd {agRegionId, storeId, pageIndex, pageSize}: the region's ads, newest first. */
    static JSONObject list(Request req) throws Exception {
        List<JSONObject> rows = new ArrayList<>(Backend.rows("ads", "agRegionId", req.value("agRegionId")));
        Collections.sort(rows, (a, b) -> Integer.compare(b.optInt("adId"), a.optInt("adId")));
        return Backend.ok("查询成功", req.page(rows));
    }
}
