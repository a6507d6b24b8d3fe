/*
 * One shared instance, created at class load; every caller of getInstance reads and writes the
 * same two fields.
 */
package com.cyrorel.data;

/** Process-wide state of the payment in progress: what to buy (importParams) and the game server. */
public class DataCache {

	private static DataCache instance = new DataCache();

	public static DataCache getInstance() {
		return instance;
	}

	public ImportParams importParams = new ImportParams();

	public String serverId;
}
