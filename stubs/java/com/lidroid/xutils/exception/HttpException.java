// Stand-in for xUtils 2 (com.lidroid.xutils): the failure that RequestCallBack.onFailure receives.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int mExceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        mExceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        mExceptionCode = 0;
    }

    /** HTTP status code of the reply, or 0 when no reply came. */
    public int getExceptionCode() {
        return mExceptionCode;
    }
}
