/*
 * Returns the shared GameConfig singleton, so both names reach one settings object and its state.
 */
package com.tortetro.sdkcore.aas.logic;

import com.tortetro.sdkcore.entry.GameConfig;

/**
 * The account part's name of the game's settings: the same GameConfig instance.
 */
public final class AasManager {

	public static GameConfig getInstance() {
		return GameConfig.getInstance();
	}
}
