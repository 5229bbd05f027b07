/*
 * Static helpers for HTTP calls: building a GET url from a parameter map, reading a response body
 * as a JSON object, and hashing a string to MD5 hex. None of them keeps state.
 */
package com.privaria.smarthome.Tools.Net.Http;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpParamTools {

	private static final String ENCODING = "UTF-8";

	/**
	 * Appends params to url as a query string, keys and values URL-encoded in UTF-8. A null value
	 * is sent as an empty string. Null or empty params return url unchanged.
	 */
	public static String getUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}

		StringBuilder builder = new StringBuilder(url);
		// Uses & when url already has a query: "a?x=1" plus {y: "2"} gives "a?x=1&y=2", while "a"
		// gives "a?y=2".
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.append(separator);
				// URLEncoder writes a space as +, the form encoding.
				builder.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=');
				if (entry.getValue() != null) {
					builder.append(URLEncoder.encode(entry.getValue(), ENCODING));
				}
				separator = '&';
			}
		} catch (Exception e) {
			// If encoding fails, the url is returned with only the pairs appended so far.
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * Returns the body as a JSONObject, or null when it is null, empty, a JSON array or not JSON.
	 * Never throws.
	 */
	public static JSONObject getResult(String body) {
		if (body == null) {
			return null;
		}
		try {
			// nextValue reads only the first value, so text after a complete object is ignored.
			Object value = new JSONTokener(body.trim()).nextValue();
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * MD5 of value encoded with charset, as 32 lowercase hex digits. Returns an empty string on
	 * failure.
	 */
	public static String getMd5Value(String value, String charset) {
		StringBuilder builder = new StringBuilder();
		try {
			// charset is any name String.getBytes accepts, such as "UTF-8"; different charsets
			// give different digests for non-ASCII text, and a null value ends in the catch.
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(charset));
			for (byte b : digest) {
				// b & 0xFF turns the signed byte into 0 to 255 so that %02x prints two digits; -1
				// prints as ff, not ffffffff.
				builder.append(String.format("%02x", b & 0xFF));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return builder.toString();
	}
}
