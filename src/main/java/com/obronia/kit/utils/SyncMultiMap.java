/*
 * Keeps a list of values per key, guarding every operation with one private lock so that
 * check-then-update steps are atomic. get hands out a copy, while remove(key) returns the stored
 * list itself.
 */
package com.obronia.kit.utils;

import java.util.HashMap;
import java.util.Vector;

/**
 * 线程安全的MultiMap
 * 
 * @param <K>
 * @param <V>
 */
public class SyncMultiMap<K, V> {

	private Object lockObject = new Object();

	HashMap<K, Vector<V>> map = new HashMap<K, Vector<V>>();

	public void clear() {
		synchronized (lockObject) {
			map.clear();
		}
	}

	public boolean containsKey(K key) {
		synchronized (lockObject) {
			return map.containsKey(key);
		}
	}

	public int size() {
		synchronized (lockObject) {
			return map.size();
		}
	}

	public void put(K key, V value) {
		synchronized (lockObject) {
			// The list is created on the first put for a key; equal values are appended again, not
			// merged.
			Vector<V> valueList = map.get(key);
			if (valueList == null) {
				valueList = new Vector<V>();
				map.put(key, valueList);
			}
			valueList.add(value);
		}
	}

	public Vector<V> get(K key) {
		synchronized (lockObject) {
			Vector<V> valueList = map.get(key);
			Vector<V> ret = null;
			if (valueList != null) {
				// The copy lets callers iterate after the lock is released without seeing later
				// puts.
				ret = new Vector<V>(valueList);
			}
			return ret;
		}
	}

	/**
	 * 返回和Key绑定的所有值, 并从map中移除这些值
	 * 
	 * @param key
	 * @return
	 */
	public Vector<V> remove(K key) {
		synchronized (lockObject) {
			// Returns null when the key is absent.
			return map.remove(key);
		}
	}

	/**
	 * 从key的相关联的值中移除一个指定值
	 * 
	 * @param key
	 * @param value
	 * @return 返回key对应的值列表中剩下的数目，为0时已经从内部map中完全移除
	 */
	public int remove(K key, V value) {
		synchronized (lockObject) {
			Vector<V> valueList = map.get(key);
			int remainCount = 0;
			if (valueList != null) {
				// Vector.remove drops only the first equal value, so [a, a] minus a leaves 1; an
				// absent key also returns 0.
				valueList.remove(value);
				remainCount = valueList.size();
				if (remainCount == 0) {
					map.remove(key);
				}
			}
			return remainCount;
		}
	}
}
