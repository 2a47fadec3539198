/* stubs/: a small working replacement of the xUtils 2 library (not served here), written from the app's calls. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
