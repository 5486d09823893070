/*
 * Holds the arguments of one web-service call so it can be sent again.
 */
package com.solrefen.prixtel.utilis;

import java.lang.reflect.Type;
import java.util.Map;

public class WSParams {

	public int method;
	public String url;
	public Type clazz;
	public Map<String, String> params;
	public Map<String, String> headers;
}
