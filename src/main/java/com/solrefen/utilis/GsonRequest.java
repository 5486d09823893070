/*
 * Volley request that decodes the response body as UTF-8 and parses it with Gson into the given
 * Type on Volley's worker thread, then delivers the result to the listener. Optional params become
 * the form body, and optional headers replace Volley's defaults.
 */
package com.solrefen.utilis;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Volley request whose UTF-8 JSON body is parsed with Gson into type.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson gson = new Gson();
	/**
	 * A Type rather than a Class, so generic targets such as a List of a model can be parsed.
	 */
	private final Type type;
	private final Map<String, String> params;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, Type type, Map<String, String> params, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.type = type;
		this.params = params;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map falls back to Volley's default headers.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			T result = gson.fromJson(json, type);
			// The cache entry is built from the response headers so Volley's cache can serve the
			// response later.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
