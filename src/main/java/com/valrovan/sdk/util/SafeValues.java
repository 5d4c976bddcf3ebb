/*
 * Static helpers for null-tolerant equality, string conversion and comparison, and for converting
 * between primitive and boxed arrays.
 */
package com.valrovan.sdk.util;

public class SafeValues {
	private SafeValues() {
		// Throws so that even a reflective call cannot create an instance.
		throw new AssertionError();
	}
	
	public static boolean safeEquals(Object v1, Object v2) {
		// Two nulls count as equal, while a null and a non-null do not.
		return (v1 == v2 || (null == v1 ? null == v2 : v1.equals(v2)));
	}
	
	public static String toNonNullString(Object value) {
		// Null becomes the empty string, and a String is returned as it is without a toString
		// call.
		return value == null ? "" : (value instanceof String ? (String )value : value.toString());
	}
	
	public static Long[] boxLongArray(long[] array) {
		Long[] result = new Long[array.length];
		for (int i = 0; i < array.length; i ++) {
			result[i] = array[i];
		}
		return result;
	}
	
	/**
	 * A null element makes unboxing throw NullPointerException, and so does a null array.
	 */
	public static long[] unboxLongArray(Long[] array) {
		long[] result = new long[array.length];
		for (int i = 0; i < array.length; i ++) {
			result[i] = array[i];
		}
		return result;
	}
	
	public static Integer[] boxIntArray(int[] array) {
		Integer[] result = new Integer[array.length];
		for (int i = 0; i < array.length; i ++) {
			result[i] = array[i];
		}
		return result;
	}
	
	public static int[] unboxIntArray(Integer[] array) {
		int[] result = new int[array.length];
		for (int i = 0; i < array.length; i ++) {
			result[i] = array[i];
		}
		return result;
	}
	
	public static <V> int compareNullSafe(V v1, V v2) {
		// Nulls sort first: (null, x) gives -1, (x, null) gives 1 and two nulls give 0. A non-null
		// v1 must be Comparable, or the cast throws ClassCastException.
		return v1 == null ? (v2 == null ? 0 : -1): (v2 == null ? 1 : ((Comparable )v1).compareTo(v2));
	}
}
