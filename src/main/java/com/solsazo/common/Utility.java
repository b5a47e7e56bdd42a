package com.solsazo.common;

/**
 * Makes text safe inside the list files' single-quoted XML attributes, and back.
 */
public class Utility
{
	public static String HtmlEncode(String text)
	{
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String HtmlDecode(String text)
	{
		if (text == null)
			return "";
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}
}
