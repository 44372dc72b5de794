/*
 * Loads consumer.properties from the classpath once, on first use, and answers key lookups from
 * it. The method is synchronized, so concurrent first calls load the file only once.
 */
package com.galvovex.reader.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取随应用发布的 consumer.properties（微博应用的 consumer key/secret）
 */
public class PropertiesUtils {
	private static Properties properties = null;

	public static synchronized String getConfig(String key) {
		if (properties == null) {
			properties = new Properties();
			InputStream in = PropertiesUtils.class.getResourceAsStream("/consumer.properties");
			try {
				// Only IOException is caught, so the resource must be present on the classpath.
				properties.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties.getProperty(key);
	}
}
