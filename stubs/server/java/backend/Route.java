// Backend stand-in (a small replacement for the app's real server, which can't be had here): one endpoint.
package backend;

import org.json.JSONObject;

/** One endpoint: gets the parsed request, returns the JSON reply (sent as HTTP 200), or Request.send's page or picture. */
public interface Route {
    JSONObject handle(Request req) throws Exception;
}
