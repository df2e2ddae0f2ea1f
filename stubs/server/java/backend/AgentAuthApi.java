// Backend stand-in (a small replacement for the app's real server, which can't be had here): region authorizations.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * People an agent authorizes to run one of their regions: add (one per region), list, view,
 * delete. The region list (LoginApi.agentRegions) shows a region as 已授权 while it has one.
 *
 * Table: agentAuths {agentAuthId, agentId, agentRegionId, agentAuthName, agentAuthPhone,
 * agentAuthNumberId, agentAuthPwd (MD5), headImg, cip, createDate}.
 */
public final class AgentAuthApi {
    private AgentAuthApi() {
    }

    public static void register() {
        Backend.on("/app/agentAuth/selectAgentAuthRegions", AgentAuthApi::list);
        Backend.on("/app/agentAuth/selectAgentAuthDetails", AgentAuthApi::details);
        Backend.on("/app/agentAuth/addAgentAuth", AgentAuthApi::add);
        Backend.on("/app/agentAuth/deleteAgentAuthRegions", AgentAuthApi::delete);
    }

    private static JSONObject withRegion(JSONObject a) throws Exception {
        JSONObject r = Backend.row("regions", "agRegionId", a.opt("agentRegionId"));
        JSONObject o = Backend.pick(a, "agentAuthId", "agentId", "agentRegionId", "agentAuthName", "agentAuthPhone",
                "agentAuthNumberId", "headImg");
        o.put("provinceName", r == null ? "" : r.optString("agProvince"));
        o.put("cityName", r == null ? "" : r.optString("agCity"));
        o.put("areaName", r == null ? "" : r.optString("agRegion"));
        return o;
    }

    /** POST selectAgentAuthRegions {agentId}: the agent's authorizations. */
    static JSONObject list(Request req) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : Backend.rows("agentAuths", "agentId", req.value("agentId"))) {
            out.put(withRegion(a));
        }
        return Backend.ok("查询成功", out);
    }

    /** POST selectAgentAuthDetails {agentAuthId}. */
    static JSONObject details(Request req) throws Exception {
        JSONObject a = Backend.row("agentAuths", "agentAuthId", req.value("agentAuthId"));
        if (a == null) {
            return Backend.fail(0, "授权不存在");
        }
        return Backend.ok("查询成功", withRegion(a));
    }

    /** POST addAgentAuth {agentAuthName, agentAuthPhone, agentAuthNumberId, agentAuthPwd, agentId, agentRegionId, cip}. */
    static JSONObject add(Request req) throws Exception {
        String name = req.strOr("", "agentAuthName").trim();
        String phone = req.strOr("", "agentAuthPhone").trim();
        String idNo = req.strOr("", "agentAuthNumberId").trim();
        String pwd = req.strOr("", "agentAuthPwd");
        JSONObject r = Backend.row("regions", "agRegionId", req.value("agentRegionId"));
        if (r == null || !Backend.same(r.opt("agId"), req.value("agentId"))) {
            return Backend.fail(0, "该区域不属于此代理商");
        }
        if (name.isEmpty() || pwd.isEmpty()) {
            return Backend.fail(0, "请填写完整的授权信息");
        }
        if (!phone.matches("1\\d{10}")) {
            return Backend.fail(0, "手机号格式不正确");
        }
        if (!idNo.matches("\\d{15}|\\d{17}[0-9Xx]")) {
            return Backend.fail(0, "请输入正确的身份证");
        }
        if (Backend.row("agentAuths", "agentRegionId", r.opt("agRegionId")) != null) {
            return Backend.fail(0, "该区域已授权");
        }
        JSONObject a = Backend.obj("agentAuthId", Backend.nextId("agentAuths", "agentAuthId"), "agentId", r.optInt("agId"),
                "agentRegionId", r.optInt("agRegionId"), "agentAuthName", name, "agentAuthPhone", phone,
                "agentAuthNumberId", idNo, "agentAuthPwd", pwd, "headImg", "", "cip", req.strOr("", "cip"), "createDate",
                Backend.time(Backend.now()));
        Backend.insert("agentAuths", a);
        return Backend.ok("授权成功", null);
    }

    /** POST deleteAgentAuthRegions {agentAuthId, agentRegionId, agentId}. */
    static JSONObject delete(Request req) {
        JSONObject a = Backend.row("agentAuths", "agentAuthId", req.value("agentAuthId"), "agentRegionId",
                req.value("agentRegionId"), "agentId", req.value("agentId"));
        if (a == null) {
            return Backend.fail(0, "授权不存在");
        }
        Backend.table("agentAuths").remove(a);
        return Backend.ok("删除成功", null);
    }
}
