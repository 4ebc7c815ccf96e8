// Stand-in for xUtils 2 (com.lidroid.xutils): a failed HTTP request, with the HTTP status code when
// there was an answer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int mExceptionCode;

    /** exceptionCode: the HTTP status, or 0 when no answer came. */
    public HttpException(int exceptionCode, String message) {
        super(message);
        mExceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
