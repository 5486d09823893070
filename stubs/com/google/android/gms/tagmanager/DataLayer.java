// Stand-in for Google Tag Manager's DataLayer (Play services, not obtainable): sends nothing.
package com.google.android.gms.tagmanager;

import java.util.Map;

public class DataLayer {

	public void push(Map<String, Object> update) {
	}
}
