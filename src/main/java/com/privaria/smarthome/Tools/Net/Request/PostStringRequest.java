/*
 * Volley calls getParams() and getParamsEncoding() to build the POST body and getBodyContentType()
 * for its header. It then calls parseNetworkResponse() on its network thread to turn the reply
 * bytes into the String given to the listener.
 */
package com.privaria.smarthome.Tools.Net.Request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley StringRequest sent as POST, with the params map as an
 * application/x-www-form-urlencoded body in UTF-8. Null params send no body. A reply without a
 * charset is read as UTF-8.
 */
public class PostStringRequest extends StringRequest {

	private static final String ENCODING = "UTF-8";

	/**
	 * Kept as given; its entries are encoded only when Volley builds the body.
	 */
	protected Map<String, String> m_Params = null;

	public PostStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(Method.POST, url, listener, errorListener);
		m_Params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return m_Params;
	}

	@Override
	protected String getParamsEncoding() {
		// Kept equal to the charset named in getBodyContentType(), so the body and its header
		// agree.
		return ENCODING;
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=" + ENCODING;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// parseCharset takes the charset from Content-Type and falls back to ENCODING only
			// when none is named.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, ENCODING));
		} catch (UnsupportedEncodingException e) {
			// Reached for an unknown charset name; the platform default charset is then used.
			parsed = new String(response.data);
		}
		// The cache entry is built from the response headers, so Volley's cache follows them.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
