/*
 * Stand-in for OkGo's Response, which no registry here serves: the downloaded file, or none on
 * an error.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
