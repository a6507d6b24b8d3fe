/*
 * Converts a JSON object holding a "header" array and a "data" array of row arrays into an array
 * of maps keyed by header names. The result is held in a singleton until parseData replaces it or
 * clearData drops it; hasData and getRows read it.
 */
package com.tortetro.mobilesdk.entry;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonTable {

    private static JsonTable instance;
    /**
     * 转化后的表数据
     */
    private HashMap<String, String>[] tableRows;

    private JsonTable() {
    }

    public static synchronized JsonTable getInstance() {
        if (instance == null) {
            instance = new JsonTable();
        }
        return instance;
    }

    /**
     * For example, header ["a","b"] with data [["1","2"]] yields one map {a=1, b=2}. The old table
     * is dropped before parsing, so a missing key leaves no data, and a failing row leaves later
     * slots null.
     */
    public final void parseData(final JSONObject json) throws JSONException {
        // 清理
        tableRows = null;
        // 数据
        JSONArray rows = json.getJSONArray("data");
        // 表头
        JSONArray header = json.getJSONArray("header");
        // 转化数据
        tableRows = new HashMap[rows.length()];
        for (int i = 0; i < rows.length(); i++) {
            HashMap<String, String> htRow = new HashMap<String, String>();
            // A row shorter than the header throws JSONException, and extra cells are ignored.
            // With a duplicated header name, the later column wins.
            for (int j = 0; j < header.length(); j++) {
                htRow.put(header.getString(j), rows.getJSONArray(i).getString(j));
            }
            tableRows[i] = htRow;
        }

    }

    public final boolean hasData() {
        return tableRows != null && tableRows.length > 0;
    }

    public final void clearData() {
        tableRows = null;
    }


    public final HashMap<String, String>[] getRows() {
        return tableRows;
    }
}
