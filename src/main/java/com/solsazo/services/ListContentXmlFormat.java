/*
 * Nested static classes mirror the element nesting, so ConfigurationElement.ElementName reads as
 * root/configuration. The Packing level only groups names and adds no element of its own.
 */
package com.solsazo.services;

/**
 * Element names of a list's sync content:
 * &lt;root&gt;&lt;packingList/&gt;&lt;configuration&gt;&lt;isweightinpound/&gt;&lt;locations/&gt;&lt;luggages/&gt;&lt;/configuration&gt;&lt;/root&gt;.
 */
public class ListContentXmlFormat {
	public static String ElementName = "root";
	public static class ConfigurationElement {
		public static String ElementName = "configuration";
		public static class Packing {
			public static class IsweightinpoundElement {
				public static String ElementName = "isweightinpound";
			}
		}
	}
}
