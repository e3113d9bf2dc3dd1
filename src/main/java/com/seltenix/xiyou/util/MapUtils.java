/*
 * Splits text such as "a=1;b=2" into a HashMap; the tests also use it to read clientResVersion.ini
 * back.
 */
package com.seltenix.xiyou.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 键值对解析
 */
public class MapUtils {

	/**
	 * 把 "key=value;key=value" 形式的文本解析成 Map。键值在第一个分隔符处分开，值中可再含分隔符。
	 * 
	 * @param ignoreSpace
	 *            是否去掉键、值两端的空白
	 * @return 源文本为空时返回空的 Map
	 */
	public static Map<String, String> parseKeyAndValueToMap(String source, String keyAndValueSeparator,
			String pairSeparator, boolean ignoreSpace) {
		Map<String, String> keyAndValueMap = new HashMap<String, String>();
		if (source == null || source.isEmpty()) {
			return keyAndValueMap;
		}
		// split takes a regular expression, so a separator such as "|" or "." must be escaped by
		// the caller.
		for (String pair : source.split(pairSeparator)) {
			int index = pair.indexOf(keyAndValueSeparator);
			// Pairs without the separator, like "bad" in "A=1;bad;", are dropped, and so are empty
			// pieces.
			if (index == -1) {
				continue;
			}
			String key = pair.substring(0, index);
			String value = pair.substring(index + keyAndValueSeparator.length());
			if (ignoreSpace) {
				key = key.trim();
				value = value.trim();
			}
			// Empty keys are skipped, and a repeated key keeps the last value it was given.
			if (!key.isEmpty()) {
				keyAndValueMap.put(key, value);
			}
		}
		return keyAndValueMap;
	}
}
