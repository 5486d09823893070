// Stand-in for Google Tag Manager's DataLayer (Play services, not obtainable): keeps every push in memory.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
	private final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();

	public synchronized void push(Map<String, Object> update) {
		pushes.add(new HashMap<String, Object>(update));
	}
}
