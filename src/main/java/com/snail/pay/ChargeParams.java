/*
 * Holds the options a game sets before calling SnailPay.gameCharge, as plain fields with getters
 * and setters. Nothing is checked or changed here.
 */
package com.snail.pay;

/**
 * What a game passes to SnailPay.gameCharge. gameCharge refuses it unless account and gameId are
 * set.
 */
public class ChargeParams {

	/**
	 * Required: gameCharge refuses the params while this is unset.
	 */
	private String account;
	/**
	 * Required, like account.
	 */
	private String gameId;
	/** 屏幕方向，ActivityInfo.SCREEN_ORIENTATION_* */
	private int orientation;
	/**
	 * false unless the game sets it.
	 */
	private boolean showPacks;
	/** 最少充值数，负数表示不设置 */
	private int leastCharge = -1;
	/** 扩展数据，JSON {"nAppId","cOrderId"} */
	private String extend;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isShowPacks() {
		return showPacks;
	}

	public void setShowPacks(boolean showPacks) {
		this.showPacks = showPacks;
	}

	public int getLeastCharge() {
		return leastCharge;
	}

	public void setLeastCharge(int leastCharge) {
		// Any value is kept as given; a negative one turns the minimum back off.
		this.leastCharge = leastCharge;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		// Kept as raw text and not parsed here.
		this.extend = extend;
	}
}
