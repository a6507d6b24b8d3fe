package com.snail.pay;

/**
 * storeCharge rejects these parameters unless mobileSmsUrl, gameUrl, mobileDataWebUrl and the
 * inherited gameId are non-empty. loginInfo is passed on unchecked.
 */
public class StoreParams extends ChargeParams {

	/**
	 * 初始 tab 页
	 */
	private int page = 0;

	private String mobileSmsUrl;
	private String gameUrl;
	private String mobileDataWebUrl;
	private String loginInfo;

	/**
	 * 获取初始页面，默认为 0
	 */
	public int getPage() {
		return page;
	}

	/**
	 * 设置初始页面，默认为 0
	 * 
	 * @param page
	 */
	public void setPage(int page) {
		// This is copied to ImportParams.currentPage. Only the store charge page value allows a
		// remembered platform to be opened directly.
		this.page = page;
	}

	/**
	 * 获取 手机短信链接地址
	 */
	public String getMobileSmsUrl() {
		return mobileSmsUrl;
	}

	/**
	 * 
	 * 设置 手机短信链接地址,不能为空
	 * 
	 * @param mobileSmsUrl
	 */
	public void setMobileSmsUrl(String mobileSmsUrl) {
		this.mobileSmsUrl = mobileSmsUrl;
	}

	/**
	 * 获取 游戏链接地址
	 */
	public String getGameUrl() {
		return gameUrl;
	}

	/**
	 * 设置 游戏链接地址,不能为空
	 * 
	 * @param gameUrl
	 */
	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}

	/**
	 * 获取 手机数据链接地址
	 */
	public String getMobileDataWebUrl() {
		return mobileDataWebUrl;
	}

	/**
	 * 设置 手机数据链接地址,不能为空
	 * 
	 * @param mobileDataWebUrl
	 */
	public void setMobileDataWebUrl(String mobileDataWebUrl) {
		this.mobileDataWebUrl = mobileDataWebUrl;
	}

	/**
	 * 获取loginInfo信息
	 */
	public String getLoginInfo() {
		return loginInfo;
	}

	/**
	 * 设置LoginInfo信息
	 * 
	 * @param loginInfo
	 */
	public void setLoginInfo(String loginInfo) {
		this.loginInfo = loginInfo;
	}

}
