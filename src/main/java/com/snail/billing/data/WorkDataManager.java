/*
 * Keeps three maps keyed by type: problems, display rows and totals. getList creates both lists
 * together, so lists and data always hold the same keys and each row stays at its problem's index;
 * add, delete and clear keep that alignment.
 */
package com.snail.billing.data;

import com.snail.billing.json.JsonWorkQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The questions loaded so far, per type: the problems, their list rows ("text" = content, "text2" =
 * state) in step with them, and the server's total. getData gives the same list object for a type
 * for as long as the process lives, so an adapter bound to it only needs notifyDataSetChanged.
 */
public class WorkDataManager {

	private static WorkDataManager instance = new WorkDataManager();

	public static WorkDataManager getInstance() {
		return instance;
	}

	private final Map<Integer, List<JsonWorkQuery.Problem>> lists = new HashMap<Integer, List<JsonWorkQuery.Problem>>();

	private final Map<Integer, List<Map<String, Object>>> data = new HashMap<Integer, List<Map<String, Object>>>();

	private final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

	public List<JsonWorkQuery.Problem> getList(int type) {
		// Creates both lists the first time a type is used; getData, add and clear all rely on
		// this.
		if (!lists.containsKey(type)) {
			lists.put(type, new ArrayList<JsonWorkQuery.Problem>());
			data.put(type, new ArrayList<Map<String, Object>>());
		}
		return lists.get(type);
	}

	public List<Map<String, Object>> getData(int type) {
		getList(type);
		return data.get(type);
	}

	public int getCount(int type) {
		// A type never loaded, or cleared, reports 0.
		return counts.containsKey(type) ? counts.get(type) : 0;
	}

	/** Appends one page and takes the server's total from it. */
	public void add(int type, JsonWorkQuery jsonWorkQuery) {
		for (JsonWorkQuery.Problem problem : jsonWorkQuery.getProblems()) {
			getList(type).add(problem);
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("text", problem.getContent());
			// Problem state "6" or "7" gives the first text; any other value, null included, gives
			// the second.
			row.put("text2", "6".equals(problem.getState()) || "7".equals(problem.getState()) ? "已处理" : "处理中");
			getData(type).add(row);
		}
		// The total is overwritten with each page's count, not summed.
		counts.put(type, jsonWorkQuery.getCount());
	}

	public void delete(JsonWorkQuery.Problem problem) {
		for (Integer type : lists.keySet()) {
			// The same problem may sit under several types, so every type is searched; each match
			// removes the row at the same index and lowers that type's count by one.
			int index = lists.get(type).indexOf(problem);
			if (index >= 0) {
				lists.get(type).remove(index);
				data.get(type).remove(index);
				counts.put(type, getCount(type) - 1);
			}
		}
	}

	/** Forgets a type's questions, before the first page of another account is loaded. */
	public void clear(int type) {
		getList(type).clear();
		getData(type).clear();
		counts.remove(type);
	}
}
