/*
 * Orders MessageInfo items by key, ignoring case by upper-casing both keys; a null key or an
 * argument of another type throws.
 */
package com.vallanor.impay.utils;

import com.vallanor.impay.data.MessageInfo;

import java.util.Comparator;

public class CompareUtils implements Comparator {

	public int compare(Object lhs, Object rhs) {
		MessageInfo m1 = (MessageInfo) lhs;
		MessageInfo m2 = (MessageInfo) rhs;
		return m1.getKey().toUpperCase()
				.compareTo(m2.getKey().toUpperCase());
	}

}
