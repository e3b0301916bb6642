package com.obvizo.v2.core.common.utils;

public class Utils {
	/** True for a string with more than white space in it. */
	public static boolean isStringValid(String value) {
		return value != null && !value.trim().isEmpty();
	}
}
