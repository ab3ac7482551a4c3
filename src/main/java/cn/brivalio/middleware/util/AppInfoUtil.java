/*
 * Edits one element of an XML string by plain text search, without parsing.
 */
package cn.brivalio.middleware.util;

public class AppInfoUtil {

	// 设置<name>的值，没有时加在</appInfo>之前
	public static String setXmlValue(String xml, String name, String value) {
		String open = "<" + name + ">";
		String close = "</" + name + ">";
		int start = xml.indexOf(open);
		if (start < 0) {
			return xml.replace("</appInfo>", open + value + close + "</appInfo>");
		}
		// Keeps everything up to the opening tag and from the first closing tag after it, e.g.
		// <a>x</a> with y gives <a>y</a>. Without a closing tag, substring(-1) throws.
		return xml.substring(0, start + open.length()) + value + xml.substring(xml.indexOf(close, start));
	}
}
