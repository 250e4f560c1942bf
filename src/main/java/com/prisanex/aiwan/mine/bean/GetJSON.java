package com.prisanex.aiwan.mine.bean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON answers.
 */
public class GetJSON {

	/**
	 * The strings of a JSON array; empty when the text is no such array.
	 */
	public List<String> getJSONArray(String json) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// If reading an element fails after the array has parsed, the strings read so far
				// are still returned.
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
