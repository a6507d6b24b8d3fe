/*
 * Parses one page of questions. getCount is the total over all pages, while getProblems holds only
 * this page: for example count 25 with 10 problems on the page.
 */
package com.snail.billing.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the account's questions: {"code", "message", "count" (all questions), "problems":
 * [{"id", "content", "state"}]}; state "6" or "7" means finished.
 */
public class JsonWorkQuery extends JsonBase {

	public static class Problem {
		private final JSONObject json;

		Problem(JSONObject json) {
			this.json = json;
		}

		public String getId() {
			return json.optString("id");
		}

		public String getContent() {
			return json.optString("content");
		}

		public String getState() {
			// Left as the raw string; deciding which states mean finished is up to the caller.
			return json.optString("state");
		}
	}

	private final List<Problem> problems = new ArrayList<Problem>();

	public JsonWorkQuery(String text) {
		super(text);
		for (JSONObject object : getObjects("problems")) {
			problems.add(new Problem(object));
		}
	}

	public List<Problem> getProblems() {
		return problems;
	}

	public int getCount() {
		// 0 when count is missing or not a number.
		return json.optInt("count");
	}
}
