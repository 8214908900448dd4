/*
 * Holds one engine answer as received; only 2xx counts as success, so the -1 no-answer code fails
 * too.
 */
package http;

import java.util.Map;

/** An answer of the SDK's HTTP engine; code -1 when no answer came. */
public class HttpResponse {
    private final int code;
    private final String message;
    private final Map<String, String> headers;
    private final byte[] body;

    /**
     * Headers and body are kept as passed, without copying.
     */
    public HttpResponse(int code, String message, Map<String, String> headers, byte[] body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Counts the bytes held, not any Content-Length header, and needs a non-null body.
     */
    public long getContentLength() {
        return body.length;
    }
}
