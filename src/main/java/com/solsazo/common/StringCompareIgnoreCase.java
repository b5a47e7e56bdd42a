package com.solsazo.common;

import java.util.Comparator;

/**
 * Sorts strings alphabetically regardless of case; null arguments are not handled.
 */
public class StringCompareIgnoreCase implements Comparator<String> {
	@Override
	public int compare(String arg0, String arg1) {
		return arg0.compareToIgnoreCase(arg1);
	}

}
