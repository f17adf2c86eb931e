package com.lorrono.baodiantvhd.net;

/**
 * A failed request: the HTTP status (or -1 when no reply came) and a message.
 */
public class HttpError {

    private final int errorCode;

    private final String msg;

    public HttpError(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "HttpError " + errorCode + ": " + msg;
    }
}
