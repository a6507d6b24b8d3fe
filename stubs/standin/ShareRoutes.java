/*
 * Stand-in route of a game's image server (app.gamestore.example): the poster image that a game hands to
 * the WeChat share helpers (SnailWXShareUtil) to download as the shared picture or the page's thumb.
 */
package standin;

import standin.StandInServer.Reply;

import java.util.Base64;

public final class ShareRoutes {

	/** the URL of the poster: a 200x120 PNG in one colour */
	public static final String POSTER_URL = "http://app.gamestore.example/share/poster.png";

	private static final byte[] POSTER = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAMgAAAB4CAIAAAA48Cq8AAAA7klEQVR42u3SMQ0AAAgEsTfGgH8pmMADYWxSBZfLdMG7SICxMBbGAmNhLIwFxsJYGAuMhbEwFhgLY2EsMBbGwlhgLIyFscBYGAtjgbEwFsYCY2EsjAXGwlgYC4yFsTAWGAtjYSwwFsbCWGAsjIWxwFgYC2OBsTAWxgJjYSyMBcbCWBgLjIWxMBYYC2NhLDAWxsJYYCyMhbHAWBgLY4GxMBbGAmNhLIwFxsJYGAuMhbEwFhgLY2EsjKUCxsJYGAuMhbEwFhgLY2EsMBbGwlhgLIyFscBYGAtjgbEwFsYCY2EsjAXGwlgYC4yFsTAWXCyvmzt9C770/wAAAABJRU5ErkJggg==");

	public static void install() {
		StandInServer.route("app.gamestore.example/share/poster.png", request -> new Reply(200, "image/png", POSTER));
	}
}
