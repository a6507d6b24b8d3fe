/*
 * Base activity for the SDK screens. In onCreate it makes the window full-screen without a title
 * bar, applies the orientation from GameConfig, inflates the shared frame layout and keeps its
 * FrameLayout as contentFrame for subclasses to fill. Resources are found by name at runtime
 * through DeviceInfo2, and subclasses use findViewByName and getIdByName to reach views the same
 * way.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;

public class SnailBasicActivity extends Activity
{

    private int pendingOrientation;
    private int orientation;

    protected FrameLayout contentFrame;

    protected LoginDispatcher loginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loginManager = LoginDispatcher.getInstance();
        // The no-title feature has to be requested before setContentView below; requesting it
        // afterwards makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // set layout
        setRequestedOrientation(GameConfig.getInstance().getScreenOrientation());
        setContentView(getLayoutId("snail_activity_frame"));
        // contentFrame is set only here, after setContentView, so subclasses should touch it only
        // after calling super.onCreate.
        contentFrame = (FrameLayout) findViewById(getIdByName("layout_show"));
    }

    protected View findViewByName(String name)
    {
        return findViewById(getIdByName(name));
    }

    private View findChildByName(View parent, String name)
    {
        return parent.findViewById(getIdByName(name));
    }

    private int getLayoutId(String name)
    {
        return DeviceInfo2.getLayoutResId(this, name);
    }

    /**
     * Resolves a view id by name from the app's id resources; findViewByName depends on it.
     */
    protected int getIdByName(String name)
    {
        return DeviceInfo2.getResId(this, name, "id");
    }

    private int getDrawableId(String name)
    {
        return DeviceInfo2.getResId(this, name, "drawable");
    }

    private View inflateLayout(String layoutName, ViewGroup root)
    {
        LayoutInflater in = (LayoutInflater) SnailBasicActivity.this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return in.inflate(getLayoutId(layoutName), root);
    }
}
