// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: headers, form fields and
// file parts of a request. The app's net.AsyncHttpClient and HttpUtils read the parts back through the plain accessors.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<String[]>();
    private final LinkedHashMap<String, String> bodyParams = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();
    private final LinkedHashMap<String, String> fileMimeTypes = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.put(name, file);
        fileMimeTypes.put(name, mimeType);
    }

    /** Headers in the order added, each {name, value}. */
    public List<String[]> getHeaders() {
        return headers;
    }

    /** Form fields in the order added. */
    public LinkedHashMap<String, String> getBodyParams() {
        return bodyParams;
    }

    /** File parts in the order added. */
    public LinkedHashMap<String, File> getFileParams() {
        return fileParams;
    }

    /** The MIME type given with a file part. */
    public String getFileMimeType(String name) {
        return fileMimeTypes.get(name);
    }
}
