// Stand-in for xUtils 2's HttpException: an HTTP error status or a connection failure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(int code, String message) {
        // The code only joins the message; xUtils also keeps it for getExceptionCode().
        super(code + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
