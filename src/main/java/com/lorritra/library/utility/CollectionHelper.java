/*
 * Linear search for the first index of a value in an array, comparing with equals and matching
 * null to null.
 */
package com.lorritra.library.utility;

public class CollectionHelper {

	/** 不存在时返回-1 */
	public static <T> int indexOf(T[] array, T value) {
		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (value == null ? array[i] == null : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}
}
