// Backend stand-in (a small replacement for the app's real server, which can't be had here): the agent's messages.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's messages of a region: list (newest first, paged), mark one read when it is opened,
 * delete one, clear all, count the unread ones.
 *
 * Table: agentMessages {msgid, agRegionId, msgType (1 personal, 2 to-do, 3 system), msgSendType,
 * msgContent, msgStatus (0 unread, 1 read), msgExtra, createTime 'yyyy-MM-dd HH:mm:ss'}.
 */
public final class AgentMsgApi {
    private AgentMsgApi() {
    }

    public static void register() {
        Backend.on("/app/ASmsg/getAgentMsg", AgentMsgApi::list);
        Backend.on("/app/ASmsg/updateMsgStatus", AgentMsgApi::read);
        Backend.on("/app/ASmsg/delMsg", AgentMsgApi::delete);
        Backend.on("/app/ASmsg/emptyAllMessage", AgentMsgApi::clear);
        Backend.on("/app/ASmsg/selectAgentUnreadMsgCount", AgentMsgApi::unread);
    }

    private static List<JSONObject> ofRegion(Request req) {
        List<JSONObject> out = new ArrayList<>(Backend.rows("agentMessages", "agRegionId", req.value("agRegionId")));
        out.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        return out;
    }

    /**
     * POST getAgentMsg {agRegionId, msgStatus, pageIndex, pageSize}. msgStatus 0 asks for every
     * message (the list marks the read ones), 1 or 2 only those of that state.
     */
    static JSONObject list(Request req) throws Exception {
        int status = req.integer(0, "msgStatus");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : ofRegion(req)) {
            if (status == 0 || m.optInt("msgStatus") == status) {
                rows.add(m);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : Backend.page(rows, req.pageIndex(), req.pageSize())) {
            out.put(Backend.obj("msgid", m.optInt("msgid"), "createTime", m.optString("createTime"), "msgType",
                    m.optInt("msgType"), "msgContent", m.optString("msgContent"), "msgStatus", m.optInt("msgStatus"),
                    "msgExtra", m.optString("msgExtra"), "msgSendType", m.optInt("msgSendType")));
        }
        return Backend.ok("查询成功", out);
    }

    /** POST updateMsgStatus {msgid}: the message is read. */
    static JSONObject read(Request req) throws Exception {
        JSONObject m = Backend.row("agentMessages", "msgid", req.value("msgid"));
        if (m == null) {
            return Backend.fail(0, "消息不存在");
        }
        m.put("msgStatus", 1);
        return Backend.ok("已读", null);
    }

    /** POST delMsg {msgid}. */
    static JSONObject delete(Request req) {
        JSONObject m = Backend.row("agentMessages", "msgid", req.value("msgid"));
        if (m == null) {
            return Backend.fail(0, "消息不存在");
        }
        Backend.table("agentMessages").remove(m);
        return Backend.ok("删除成功", null);
    }

    /** POST emptyAllMessage {agRegionId, operateType 0}: deletes every message of the region. */
    static JSONObject clear(Request req) {
        List<JSONObject> rows = Backend.rows("agentMessages", "agRegionId", req.value("agRegionId"));
        if (rows.isEmpty()) {
            return Backend.fail(0, "暂无消息");
        }
        Backend.table("agentMessages").removeAll(rows);
        return Backend.ok("清空成功", null);
    }

    /** POST selectAgentUnreadMsgCount {agRegionId}. */
    static JSONObject unread(Request req) {
        return Backend.ok("查询成功", Backend.rows("agentMessages", "agRegionId", req.value("agRegionId"), "msgStatus", 0)
                .size());
    }
}
