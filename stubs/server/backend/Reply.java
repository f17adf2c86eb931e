// Part of the backend stand-in (see BackendServer): the status, type and body of one answer.
package backend;

import java.nio.charset.StandardCharsets;

final class Reply {

    /** The app's answer to a missing or wrong access token (view/ApplyManagerCallback looks for it). */
    static final String SESSION_EXPIRED = "{\"error\":\"100101\",\"detail\":\"session expired\"}";

    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Reply json(String text) {
        return json(200, text);
    }

    static Reply json(int status, String text) {
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String text) {
        return new Reply(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String detail) {
        return json(status, "{\"error\":\"" + status + "\",\"detail\":\"" + detail + "\"}");
    }

    static Reply sessionExpired() {
        return json(401, SESSION_EXPIRED);
    }

    static Reply success() {
        return json("{\"success\":true}");
    }
}
