// Backend stand-in (a small replacement for the app's real server, which can't be had here): one request.
package backend;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parsed request. path is the part after "/agent"; tail holds the path segments after the
 * registered route path (values carried in the path); query holds the URL parameters; body is the
 * JSON body (an empty object for GET). The value helpers look in the body first, then the query,
 * and take several names because the app spells some fields differently on different screens.
 */
public final class Request {
    public final String method;
    public final String path;
    public final List<String> tail;
    public final Map<String, String> query;
    public final JSONObject body;
    public final Session session;
    /** A reply that is not JSON (a page or a picture) and its Content-Type, set by send. */
    byte[] file;
    String fileType;

    Request(String method, String path, List<String> tail, Map<String, String> query, JSONObject body,
            Session session) {
        this.method = method;
        this.path = path;
        this.tail = tail;
        this.query = query;
        this.body = body;
        this.session = session;
    }

    /** The raw value of the first name present (body, then query), or null. */
    public Object value(String... names) {
        for (String n : names) {
            if (body.has(n) && !body.isNull(n)) {
                return body.opt(n);
            }
            if (query.containsKey(n)) {
                return query.get(n);
            }
        }
        return null;
    }

    public boolean has(String... names) {
        return value(names) != null;
    }

    /** The first present value as text, or null when none of the names is present. */
    public String str(String... names) {
        Object v = value(names);
        return v == null ? null : String.valueOf(v);
    }

    /** The first present value as text, or def. */
    public String strOr(String def, String... names) {
        String s = str(names);
        return s == null ? def : s;
    }

    /** The first present value as an int, or def when absent or not a number. */
    public int integer(int def, String... names) {
        Object v = value(names);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? def : (int) Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The first present value as a double, or def when absent or not a number. */
    public double number(double def, String... names) {
        Object v = value(names);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? def : Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Path segment i after the route path, or null. */
    public String tail(int i) {
        return i < tail.size() ? tail.get(i) : null;
    }

    /** 1-based page number, whatever spelling the screen uses (default 1). */
    public int pageIndex() {
        return integer(1, "pageIndex", "PageIndex", "pageindex", "page");
    }

    /** Page size, whatever spelling the screen uses (default 10). */
    public int pageSize() {
        return integer(10, "pageSize", "pagesize", "PageSize");
    }

    /** Answers with a page or a picture instead of JSON: a route returns what this returns. */
    public JSONObject send(String type, byte[] bytes) {
        file = bytes;
        fileType = type;
        return null;
    }

    /** The requested page of rows as a JSON array (copies). */
    public JSONArray page(List<JSONObject> rows) {
        return Backend.array(Backend.page(rows, pageIndex(), pageSize()));
    }

    @Override
    public String toString() {
        return method + " " + path + " " + query + " " + body;
    }
}
