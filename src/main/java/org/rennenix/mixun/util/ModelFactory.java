/*
 * Static factory methods that return a new comparator instance on each call.
 */
package org.rennenix.mixun.util;

import java.util.Comparator;

public class ModelFactory {
	
	public static Comparator nameComparator() {
		return new NameComparator();
	}
	
	public static Comparator peerIdComparator() {
		return new IndexComparator();
	}
	
	public static Comparator statusComparator() {
		return new FlagComparator();
	}
}
