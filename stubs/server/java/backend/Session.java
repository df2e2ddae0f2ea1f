// Backend stand-in (a small replacement for the app's real server, which can't be had here): a session.
package backend;

import java.util.HashMap;
import java.util.Map;

/** Per-session storage, keyed by the JSESSIONID cookie the stand-in issues. */
public final class Session {
    public final String id;
    private final Map<String, Object> values = new HashMap<>();

    Session(String id) {
        this.id = id;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    /** Forgets everything (logout). */
    public void clear() {
        values.clear();
    }
}
