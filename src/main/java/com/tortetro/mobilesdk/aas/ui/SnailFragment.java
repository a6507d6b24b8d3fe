/*
 * Base for the user-center pages. It keeps the host SnailMainActivity and the LoginDispatcher
 * singleton from onAttach, then resolves layouts, view ids, strings, colors and drawables by
 * resource name through DeviceInfo2. Subclasses inflate with getLayoutId in onCreateView, then
 * call findViewByName and isLoggedIn from onActivityCreated.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.util.AliasCheckUtil;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.PrefsStore;

/**
 * Base fragment with helpers that look up resources and views by name.
 */
public class SnailFragment extends Fragment {

    protected LoginDispatcher logic;
    protected SnailMainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity. Every helper below reads
        // mainActivity, so none may run before onAttach.
        mainActivity = (SnailMainActivity) activity;
        logic = LoginDispatcher.getInstance();
    }

    protected final int dipToPx(final float pDipValue) {
        return AliasCheckUtil.dip2px(mainActivity, pDipValue);
    }

    protected final View inflateLayout(String layoutName, final ViewGroup pParentView) {
        LayoutInflater layoutInflater = (LayoutInflater) mainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with a null parent, so the caller must add the returned view to a container
        // itself.
        return layoutInflater.inflate(getLayoutId(layoutName), null);
    }

    // Prefers an "obox_" variant of the layout when running on an Obox device.
    protected final int getLayoutId(String name) {
        // Starting at -1 forces the plain lookup when not on Obox. On Obox, a non-positive id from
        // the prefixed lookup also falls back, e.g. "snail_protocol_layout" tries
        // "obox_snail_protocol_layout" first.
        int id = -1;
        if (DeviceInfo2.isObox()) {
            id = DeviceInfo2.getResId(mainActivity, "obox_" + name, "layout");
        }
        if (id <= 0) {
            id = DeviceInfo2.getResId(mainActivity, name, "layout");
        }
        return id;
    }

    protected final int getIdResource(final String name) {
        return DeviceInfo2.getResId(mainActivity, name, "id");
    }

    protected final View findViewByName(final String name) {
        // Searches the whole activity view tree, not just this fragment's view, and returns the
        // first view with that id. It yields null while no such view is in the activity.
        return mainActivity.findViewById(getIdResource(name));
    }

    protected final View findChildViewByName(final View parent, final String name) {
        return parent.findViewById(getIdResource(name));
    }

    protected final String getStringByName(final String name) {
        return getString(DeviceInfo2.getResId(mainActivity, name, "string"));
    }

    protected final int getResourceId(final String name) {
        return DeviceInfo2.getDrawableResId(mainActivity, name);
    }

    protected final int getColorByName(final String name) {
        return getResources().getColor(DeviceInfo2.getResId(mainActivity, name, "color"));
    }

    protected void onSetup() {

    }

    protected final Boolean isLoggedIn() {
        String clientKey = PrefsStore.read(getActivity(), "u_d", null);
        String account   = PrefsStore.read(getActivity(), "s_i", null);

        // A missing or empty value for either stored key means logged out.
        if (TextUtils.isEmpty(clientKey) || TextUtils.isEmpty(account)) {
            return false;
        }

        // Stored values alone are not enough; an account must also be loaded.
        if (TextUtils.isEmpty(LoginDispatcher.getInstance().getAccount())) {
            return false;
        }

        return true;
    }
}
