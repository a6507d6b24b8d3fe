/*
 * Wraps each element of the platforms array as a Platform, which reads its fields from that
 * element when a getter is called.
 */
package com.snail.billing.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The pay platforms of a game: {"code", "message", "platforms": [{"id", "name"}]}; ids as in PaymentConst. */
public class JsonPlatforms extends JsonBase {

	public static class Platform {
		private final JSONObject json;

		Platform(JSONObject json) {
			this.json = json;
		}

		public int getId() {
			// optInt gives 0 when the id is missing or not a number.
			return json.optInt("id");
		}

		public String getName() {
			return json.optString("name");
		}
	}

	/**
	 * Made up front, so getPlatforms is never null: an answer with no platforms gives an empty
	 * list, unlike JsonCards.
	 */
	private final List<Platform> platforms = new ArrayList<Platform>();

	public JsonPlatforms(String text) {
		super(text);
		for (JSONObject object : getObjects("platforms")) {
			platforms.add(new Platform(object));
		}
	}

	public List<Platform> getPlatforms() {
		return platforms;
	}
}
