// Backend stand-in (a small replacement for the app's real server, which can't be had here): the agent's and the salesman's messages.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages of an agent's region and of a salesman: list (newest first, paged), count the unread
 * ones, mark one read when it is opened, delete one, clear all. Both roles share the read, delete
 * and clear paths: read and delete name the message by msgid alone, clear names the agent's
 * region (agRegionId) or the salesman (agSaleId).
 *
 * Table: messages {msgid (one sequence for both roles), userType (0 agent, 1 salesman), agRegionId
 * (an agent's), salemanId (a salesman's), msgType (1 personal, 2 to-do, 3 system), msgSendType,
 * msgContent, msgStatus (0 unread, 1 read), msgExtra, createDate 'yyyy-MM-dd HH:mm:ss'}.
 */
public final class MessageApi {
    private MessageApi() {
    }

    static final int AGENT = 0, SALESMAN = 1;

    public static void register() {
        Backend.on("/app/ASmsg/getAgentMsg", MessageApi::agentList);
        Backend.on("/app/ASmsg/selectAgentUnreadMsgCount", MessageApi::agentUnread);
        Backend.on("/app/ASmsg/getASMsg", MessageApi::salesmanList);
        Backend.on("/app/ASmsg/selectASUnreadMsgCount", MessageApi::salesmanUnread);
        Backend.on("/app/ASmsg/updateMsgStatus", MessageApi::read);
        Backend.on("/app/ASmsg/delMsg", MessageApi::delete);
        Backend.on("/app/ASmsg/emptyAllMessage", MessageApi::clear);
    }

    /** The messages of an agent's region. */
    static List<JSONObject> ofRegion(Object agRegionId) {
        return Backend.rows("messages", "userType", AGENT, "agRegionId", agRegionId);
    }

    /** The messages of a salesman. */
    static List<JSONObject> ofSalesman(Object salemanId) {
        return Backend.rows("messages", "userType", SALESMAN, "salemanId", salemanId);
    }

    /** Newest first, then a page of them as the lists read them. */
    static JSONObject page(Request req, List<JSONObject> rows) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> {
            int byDate = b.optString("createDate").compareTo(a.optString("createDate"));
            return byDate != 0 ? byDate : Integer.compare(b.optInt("msgid"), a.optInt("msgid"));
        });
        JSONArray out = new JSONArray();
        for (JSONObject m : Backend.page(sorted, req.pageIndex(), req.pageSize())) {
            out.put(Backend.obj("msgid", m.optInt("msgid"), "createTime", m.optString("createDate"), "msgType",
                    m.optInt("msgType"), "msgContent", m.optString("msgContent"), "msgStatus", m.optInt("msgStatus"),
                    "msgExtra", m.optString("msgExtra"), "msgSendType", m.optInt("msgSendType")));
        }
        return Backend.ok("查询成功", out);
    }

    /**
     * POST getAgentMsg {agRegionId, msgStatus, pageIndex, pageSize}. msgStatus 0 asks for every
     * message (the list marks the read ones), 1 or 2 only those of that state.
     */
    static JSONObject agentList(Request req) throws Exception {
        int status = req.integer(0, "msgStatus");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : ofRegion(req.value("agRegionId"))) {
            if (status == 0 || m.optInt("msgStatus") == status) {
                rows.add(m);
            }
        }
        return page(req, rows);
    }

    /** POST selectAgentUnreadMsgCount {agRegionId}. */
    static JSONObject agentUnread(Request req) {
        return Backend.ok("查询成功", unread(ofRegion(req.value("agRegionId"))));
    }

    /** POST getASMsg {agSaleId, msgStatus, pageIndex, pageSize}: the salesman's messages, read or not. */
    static JSONObject salesmanList(Request req) throws Exception {
        return page(req, ofSalesman(req.value("agSaleId", "salemanId")));
    }

    /** POST selectASUnreadMsgCount {agSaleId}. */
    static JSONObject salesmanUnread(Request req) {
        return Backend.ok("查询成功", unread(ofSalesman(req.value("agSaleId", "salemanId"))));
    }

    static int unread(List<JSONObject> rows) {
        int n = 0;
        for (JSONObject m : rows) {
            n += m.optInt("msgStatus") == 0 ? 1 : 0;
        }
        return n;
    }

    /** POST updateMsgStatus {msgid}: the message is read. */
    static JSONObject read(Request req) throws Exception {
        JSONObject m = Backend.row("messages", "msgid", req.value("msgid"));
        if (m == null) {
            return Backend.fail(0, "消息不存在");
        }
        m.put("msgStatus", 1);
        return Backend.ok("已读", null);
    }

    /** POST delMsg {msgid}. */
    static JSONObject delete(Request req) {
        JSONObject m = Backend.row("messages", "msgid", req.value("msgid"));
        if (m == null) {
            return Backend.fail(0, "消息不存在");
        }
        Backend.table("messages").remove(m);
        return Backend.ok("删除成功", null);
    }

    /** POST emptyAllMessage {agRegionId, operateType} (agent) or {agSaleId, operateType} (salesman): deletes them all. */
    static JSONObject clear(Request req) {
        List<JSONObject> rows = req.has("agSaleId") ? ofSalesman(req.value("agSaleId")) : ofRegion(req.value("agRegionId"));
        if (rows.isEmpty()) {
            return Backend.fail(0, "暂无消息");
        }
        Backend.table("messages").removeAll(rows);
        return Backend.ok("清空成功", null);
    }
}
