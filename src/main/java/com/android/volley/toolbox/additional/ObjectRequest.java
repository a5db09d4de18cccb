package com.android.volley.toolbox.additional;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 请求结果为 JSON 的请求，由 Gson 解析成给定的类；表单参数由 getParams 提供，
 * 或以 JSON 字符串作为请求体发送。
 */
public class ObjectRequest<T> extends Request<T> {
    protected final Gson gson = new Gson();
    private final Class<T> objectClass;
    private final Response.Listener<T> listener;
    private final String requestBody;

    public ObjectRequest(int method, String url, Class<T> objectClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, null, objectClass, listener, errorListener);
    }

    public ObjectRequest(int method, String url, String requestBody, Class<T> objectClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.objectClass = objectClass;
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        return requestBody == null ? super.getBodyContentType() : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        if (requestBody == null) {
            return super.getBody();
        }
        try {
            return requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, objectClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
