/*
 * A small cache of objects keyed by an object key or reference. Values are held softly, so memory
 * can reclaim them; a reclaimed value reads as absent.
 */
package com.solvalio.pdf.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ObjectCache {
	private final Map<Object, SoftReference<Object>> map = new HashMap<Object, SoftReference<Object>>();

	public synchronized Object get(Object key) {
		SoftReference<Object> ref = map.get(key);
		Object value = ref == null ? null : ref.get();
		if (ref != null && value == null) {
			map.remove(key);
		}
		return value;
	}

	public synchronized void put(Object key, Object value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, new SoftReference<Object>(value));
		}
	}

	public synchronized Object remove(Object key) {
		SoftReference<Object> ref = map.remove(key);
		return ref == null ? null : ref.get();
	}
}
