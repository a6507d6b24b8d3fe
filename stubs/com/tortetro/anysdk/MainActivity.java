/*
 * Stand-in for the Unity game's host activity com.tortetro.anysdk.MainActivity (the game's own
 * class, not part of this SDK): the name of the Unity game object that HttpListener's callbacks go to.
 */
package com.tortetro.anysdk;

import android.app.Activity;

public class MainActivity extends Activity {

	public static String GAME_OBJECT = "GameObject";
}
