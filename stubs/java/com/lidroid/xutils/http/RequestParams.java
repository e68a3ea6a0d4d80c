// Stand-in for xUtils 2 (com.lidroid.xutils): query parameters, form body parameters, headers and
// a raw body entity for one HttpUtils.send call.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<NameValuePair> mQueryParams = new ArrayList<>();
    private final List<NameValuePair> mBodyParams = new ArrayList<>();
    private final List<String[]> mHeaders = new ArrayList<>();
    private HttpEntity mBodyEntity;

    public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
        mQueryParams.addAll(nameValuePairs);
    }

    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        mBodyParams.addAll(nameValuePairs);
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new String[]{name, value});
    }

    /** The entity is sent as the whole body, in place of any body parameters. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        mBodyEntity = bodyEntity;
    }

    /** The url with the query parameters appended, UTF-8 url-encoded. */
    public String buildUrl(String url) throws IOException {
        if (mQueryParams.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + encode(mQueryParams);
    }

    /** Sets the headers on the connection and writes the body, if there is one. */
    public void writeTo(HttpURLConnection conn) throws IOException {
        byte[] body = null;
        if (mBodyEntity != null) {
            Header type = mBodyEntity.getContentType();
            if (type != null) {
                conn.setRequestProperty("Content-Type", type.getValue());
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            mBodyEntity.writeTo(bytes);
            body = bytes.toByteArray();
        } else if (!mBodyParams.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = encode(mBodyParams).getBytes("UTF-8");
        }
        // Headers given by the caller win over the entity's own content type.
        for (String[] header : mHeaders) {
            conn.setRequestProperty(header[0], header[1]);
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
    }

    private static String encode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
