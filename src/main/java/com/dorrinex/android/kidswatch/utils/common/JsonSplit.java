/*
 * Splits concatenated JSON objects apart by counting braces, and tests whether text parses as JSON
 * with Gson.
 */
package com.dorrinex.android.kidswatch.utils.common;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonSplit {
	public static List<String> split(String jsonStr) {
		List<String> jsonList = new ArrayList<String>();
		int nubmer = 0;
		while (jsonStr.length() > 1) {
			int i = 0;
			while (i < jsonStr.length()) {
				int j = i + 1;
				String temp = jsonStr.substring(i, j);
				if ("{".equals(temp)) {
					nubmer++;
				} else if ("}".equals(temp)) {
					nubmer--;
				}
				// 括号配平时截出一段json
				if ((i > 4 || "}".equals(temp)) && nubmer == 0) {
					String parms = jsonStr.substring(0, j);
					if (!TextUtils.isEmpty(parms) && parms.contains("{")
							&& parms.contains("}")) {
						jsonList.add(parms);
					}
					if (i < jsonStr.length()) {
						jsonStr = jsonStr.substring(j, jsonStr.length());
						// 重新开始查找json
						break;
					}
				} else if (i != jsonStr.length() - 1) {
					i = j;
					continue;
				}
				jsonStr = "";
				break;
			}
		}

		return jsonList;
	}

	/**
	 * 判断字符串是否是json串
	 */
	public static boolean isJsonFormat(String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}

		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(content);
			// Returns false only for a string value not written in quotes, which the parser
			// accepted as a bare word; objects, arrays, numbers and booleans give true.
			return !(element.isJsonPrimitive()
					&& element.getAsJsonPrimitive().isString()
					&& !content.trim().startsWith("\""));

		} catch (JsonParseException e) {
			return false;
		}
	}
}
