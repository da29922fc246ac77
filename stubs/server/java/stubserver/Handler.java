/* Stand-in server (stubs/server): one request id's handler. */
package stubserver;

import org.json.JSONObject;

/**
 * Answers one request: read {@code req}, read/change {@code data}, reply with
 * {@code session.send(id, json)} (one or more packets) or push to others with
 * {@code session.getServer().push(userId, id, json)}. Runs while holding the lock on {@code data}.
 */
public interface Handler {
    void handle(Session session, int id, JSONObject req, StubData data) throws Exception;
}
