// Backend stand-in (a small replacement for the app's real server, which can't be had here): to-dos.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's and the salesman's to-dos and their counts (the badges of both shells): red packets
 * waiting for a review (salesman: status 0 and 6 of their merchants; agent: status 1 and 7 of the
 * region) and products waiting for a review (salesman: status 0; agent: status 1); a product's
 * detail (the to-do review and the agent's group-buy list open the same screen), review and
 * takedown.
 *
 * Tables: redbags (see RedPacketApi), products (merchantId, which requests call storeId; status 0
 * awaiting the salesman, 1 awaiting the agent, 2 on sale, 3 rejected with backup as the reason,
 * 4 taken off sale, 5 expired), merchants.
 */
public final class TodoApi {
    private TodoApi() {
    }

    public static void register() {
        Backend.on("/app/AgentTodo/appAgentTodo", TodoApi::agentTodos);
        Backend.on("/app/AgentTodo/appAgentTodoCount", TodoApi::agentCount);
        Backend.on("/app/Salesman/selectSalemanTodo", TodoApi::salesmanTodos);
        Backend.on("/app/Salesman/selectSalemanTodoCount", TodoApi::salesmanCount);
        Backend.on("/app/agentProduct/selectAgentProductList", TodoApi::agentProducts);
        Backend.on("/app/salemanProduct/selectSalemanProductList", TodoApi::salesmanProducts);
        Backend.on("/app/agentProduct/selectProductDetailByProductId", TodoApi::productDetail);
        Backend.on("/app/agentProduct/auditingProductByProductId", TodoApi::auditProduct);
        Backend.on("/app/agentProduct/undercarriageProductByProductId", TodoApi::takeOffProduct);
    }

    // ------------------------------------------------------------------ which rows wait for whom

    static List<JSONObject> agentBags(Object agRegionId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : Backend.table("redbags")) {
            int s = b.optInt("status");
            if ((s == 1 || s == 7) && Backend.same(RedPacketApi.regionOf(b), agRegionId)) {
                out.add(b);
            }
        }
        return MoneyApi.newestFirst(out, "redbagId");
    }

    static List<JSONObject> salesmanBags(Object salemanId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : Backend.table("redbags")) {
            int s = b.optInt("status");
            if ((s == 0 || s == 6) && Backend.same(b.opt("salemanId"), salemanId)) {
                out.add(b);
            }
        }
        return MoneyApi.newestFirst(out, "redbagId");
    }

    static List<JSONObject> agentProductRows(Object agRegionId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Backend.rows("products", "status", 1)) {
            JSONObject m = MerchantApi.merchant(p.opt("merchantId"));
            if (m != null && Backend.same(m.opt("agRegionId"), agRegionId)) {
                out.add(p);
            }
        }
        return MoneyApi.newestFirst(out, "productId");
    }

    static List<JSONObject> salesmanProductRows(Object salemanId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Backend.rows("products", "status", 0)) {
            JSONObject m = MerchantApi.merchant(p.opt("merchantId"));
            if (m != null && Backend.same(m.opt("salemanId"), salemanId)) {
                out.add(p);
            }
        }
        return MoneyApi.newestFirst(out, "productId");
    }

    // ------------------------------------------------------------------ red-packet to-dos

    static JSONObject todoPage(Request req, List<JSONObject> bags) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : Backend.page(bags, req.pageIndex(), req.pageSize())) {
            JSONObject o = new JSONObject();
            o.put("imageUrl", RedPacketApi.picture(b.optString("pic")));
            o.put("merchantName", RedPacketApi.merchantName(b.opt("merchantId")));
            o.put("account", b.optDouble("money", 0));
            o.put("bonusName", b.optString("name"));
            o.put("count", b.optInt("count"));
            o.put("bonusId", String.valueOf(b.optInt("redbagId")));
            o.put("bonusStatus", b.optInt("status"));
            o.put("bonusTypeId", b.optInt("type", 2));
            out.put(o);
        }
        return Backend.ok("查询成功", out);
    }

    /** POST appAgentTodo {agentRegionId, pageIndex, pageSize}. */
    static JSONObject agentTodos(Request req) throws Exception {
        return todoPage(req, agentBags(req.value("agentRegionId", "agRegionId")));
    }

    /** POST selectSalemanTodo {agSaleId, pageIndex, pageSize}. */
    static JSONObject salesmanTodos(Request req) throws Exception {
        return todoPage(req, salesmanBags(req.value("agSaleId", "salemanId")));
    }

    /** POST appAgentTodoCount {agentRegionId}: red packets and products waiting for the agent. */
    static JSONObject agentCount(Request req) {
        Object region = req.value("agentRegionId", "agRegionId");
        return Backend.ok("查询成功", agentBags(region).size() + agentProductRows(region).size());
    }

    /** POST selectSalemanTodoCount {agSaleId}: red packets and products waiting for the salesman. */
    static JSONObject salesmanCount(Request req) {
        Object salemanId = req.value("agSaleId", "salemanId");
        return Backend.ok("查询成功", salesmanBags(salemanId).size() + salesmanProductRows(salemanId).size());
    }

    // ------------------------------------------------------------------ products

    static JSONObject productPage(Request req, List<JSONObject> rows) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            JSONObject o = Backend.pick(p, "proName", "createDate", "realMoney", "money", "productId", "status");
            o.put("proPicSmall", RedPacketApi.picture(p.optString("proPicSmall")));
            o.put("storeName", RedPacketApi.merchantName(p.opt("merchantId")));
            out.put(o);
        }
        return Backend.ok("查询成功", out);
    }

    /** POST selectAgentProductList {agRegionId, pageIndex, pageSize}: products waiting for the agent. */
    static JSONObject agentProducts(Request req) throws Exception {
        return productPage(req, agentProductRows(req.value("agRegionId", "agentRegionId")));
    }

    /** POST selectSalemanProductList {saleId, pageIndex, pageSize}: products waiting for the salesman. */
    static JSONObject salesmanProducts(Request req) throws Exception {
        return productPage(req, salesmanProductRows(req.value("saleId", "salemanId")));
    }

    /** POST selectProductDetailByProductId {productId}. */
    static JSONObject productDetail(Request req) throws Exception {
        JSONObject p = Backend.row("products", "productId", req.value("productId"));
        if (p == null) {
            return Backend.fail(0, "该商品不存在");
        }
        JSONObject d = Backend.pick(p, "productId", "proName", "realMoney", "money", "status", "validStartTime",
                "validEndTime", "useTime", "invalidTime", "remark", "discountStart", "discountEnd", "refundFlag");
        d.put("backup", p.optString("backup"));
        d.put("useRules", p.optString("useRules", "null"));
        d.put("storeServicess", p.optString("storeServicess", "null"));
        d.put("proPic", RedPacketApi.picture(p.optString("proPic")));
        d.put("storeId", String.valueOf(p.opt("merchantId")));
        d.put("storeName", RedPacketApi.merchantName(p.opt("merchantId")));
        return Backend.ok("查询成功", d);
    }

    /**
     * POST auditingProductByProductId {productId, status, backup, agRegionId, storeId}: the
     * salesman approves (0→1), the agent approves (1→2), either rejects with a reason (→3).
     */
    static JSONObject auditProduct(Request req) throws Exception {
        JSONObject p = Backend.row("products", "productId", req.value("productId"));
        if (p == null) {
            return Backend.fail(0, "该商品不存在");
        }
        JSONObject m = MerchantApi.merchant(p.opt("merchantId"));
        if (!Backend.same(req.value("storeId"), p.opt("merchantId")) || m == null
                || !Backend.same(req.value("agRegionId"), m.opt("agRegionId"))) {
            return Backend.fail(0, "无权审核该商品");
        }
        int from = p.optInt("status");
        int to = req.integer(-1, "status");
        String reason = req.strOr("", "backup").trim();
        if (to == 1 && from == 0 || to == 2 && from == 1) {
            p.put("status", to);
            return Backend.ok(to == 1 ? "审核通过，等待代理商审核" : "审核通过，商品已上架", null);
        }
        if (to == 3 && (from == 0 || from == 1)) {
            if (reason.isEmpty()) {
                return Backend.fail(0, "请输入拒绝原因");
            }
            p.put("status", 3);
            p.put("backup", reason);
            return Backend.ok("已拒绝该商品", null);
        }
        return Backend.fail(0, "该商品已审核，请勿重复操作");
    }

    /** POST undercarriageProductByProductId {productId}: takes a product off sale. */
    static JSONObject takeOffProduct(Request req) throws Exception {
        JSONObject p = Backend.row("products", "productId", req.value("productId"));
        if (p == null) {
            return Backend.fail(0, "该商品不存在");
        }
        if (p.optInt("status") >= 4) {
            return Backend.fail(0, "该商品已下架");
        }
        p.put("status", 4);
        return Backend.ok("下架成功", null);
    }
}
