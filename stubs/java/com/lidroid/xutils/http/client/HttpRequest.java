// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
