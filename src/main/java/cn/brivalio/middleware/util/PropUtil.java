/*
 * Loads the properties file on the first lookup and answers every later key from that cached
 * table. The method is synchronized so that two threads cannot load it at once. A missing key
 * gives null.
 */
package cn.brivalio.middleware.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取类路径上的brivalio.properties
 */
public class PropUtil {
	private static Properties props;

	public static synchronized String getStringValue(String key) {
		if (props == null) {
			props = new Properties();
			try (InputStream in = PropUtil.class.getResourceAsStream("/brivalio.properties")) {
				props.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return props.getProperty(key);
	}
}
