/*
 * Forwards to GameConfig.getInstance, so both names return one shared instance.
 */
package com.tortetro.sdkcore.entry;

/**
 * The older name of the game's settings: the same GameConfig instance.
 */
public final class SdkEntry {

	public static GameConfig getInstance() {
		return GameConfig.getInstance();
	}
}
