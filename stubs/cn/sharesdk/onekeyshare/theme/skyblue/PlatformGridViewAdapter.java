/*
 * Stand-in for the adapter of ShareSDK's one-key share sheet in its "skyblue" theme
 * (cn.sharesdk.onekeyshare.theme.skyblue.PlatformGridViewAdapter, vendor source): the platform grid's adapter.
 */
package cn.sharesdk.onekeyshare.theme.skyblue;

import android.widget.BaseAdapter;

public abstract class PlatformGridViewAdapter extends BaseAdapter {
}
