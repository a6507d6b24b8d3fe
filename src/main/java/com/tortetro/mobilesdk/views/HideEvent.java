/*
 * Callback a float view implements to re-apply visibility on hide.
 */
package com.tortetro.mobilesdk.views;

interface HideEvent {

	void onHide();
}
