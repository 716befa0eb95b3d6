/*
 * A Volley request whose result is the unparsed NetworkResponse, so the listener gets the status,
 * headers and raw bytes. The constructor only stores the listener and the request settings. While
 * sending, Volley calls getParams, getParamsEncoding, getBodyContentType and getBody. When an
 * answer arrives, it calls parseNetworkResponse and then deliverResponse.
 */
package com.landelia.support;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that hands the whole raw NetworkResponse to its listener. An empty content type or
 * charset keeps Volley's default; a null body sends the params, if any, as the body.
 */
public class InputStreamVolleyRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;
    private final HashMap<String, String> params;
    private final String contentType;
    private final String charset;
    private final String body;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params,
                                    String contentType, String charset, String body) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.contentType = contentType;
        this.charset = charset;
        this.body = body;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected String getParamsEncoding() {
        // Volley's own default is UTF-8. getBody uses the same encoding for a given body.
        return charset == null || charset.isEmpty() ? super.getParamsEncoding() : charset;
    }

    @Override
    public String getBodyContentType() {
        return contentType == null || contentType.isEmpty() ? super.getBodyContentType() : contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With a null body, Volley form-encodes getParams() instead, and sends no body when there
        // are no params.
        if (body == null)
            return super.getBody();
        try {
            return body.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            // getBody may only throw AuthFailureError, so an unknown charset is reported as one.
            throw new AuthFailureError("Unsupported encoding " + getParamsEncoding(), e);
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unparsed. Only its cache headers are read, for Volley's cache
        // entry.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
