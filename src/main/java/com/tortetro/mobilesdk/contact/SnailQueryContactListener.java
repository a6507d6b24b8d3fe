package com.tortetro.mobilesdk.contact;

/**
 * 通讯录查询结果回调
 */
public interface SnailQueryContactListener {
	
	/**
	 * Called with the outcome of a contact query: true when contacts were found.
	 */
	public void result(boolean hasContacts);
}
