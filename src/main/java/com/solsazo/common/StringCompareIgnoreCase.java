/*
 * Orders strings alphabetically ignoring case; null arguments throw NullPointerException.
 */
package com.solsazo.common;

import java.util.Comparator;

public class StringCompareIgnoreCase implements Comparator<String> {
	@Override
	public int compare(String o1, String o2) {
		return o1.compareToIgnoreCase(o2);
	}

}
