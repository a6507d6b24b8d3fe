/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (part of the Unity engine, not on any public
 * registry): the host activity and UnitySendMessage, which here keeps every message it was sent
 * instead of handing it to a Unity scene.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

	/** The Unity host activity; a host sets it. */
	public static Activity currentActivity;

	/** Every message sent, in order: {game object, method, message}. */
	public static final List<String[]> sent = new CopyOnWriteArrayList<String[]>();

	/**
	 * Only recorded here; Unity calls the named method on that game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		sent.add(new String[] { gameObject, method, message });
	}
}
