/* stubs/: a small working replacement of the xUtils 2 library (not served here), written from the app's calls. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/** The body of a request and its content type. */
public class RequestParams {
    private final String charset;
    private String contentType;
    private HttpEntity bodyEntity;

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public String getContentType() {
        return contentType != null ? contentType : "text/plain;charset=" + charset;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
