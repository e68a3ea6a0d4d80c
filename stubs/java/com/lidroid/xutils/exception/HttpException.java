// Stand-in for xUtils 2 (com.lidroid.xutils): the failure that RequestCallBack.onFailure receives.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
