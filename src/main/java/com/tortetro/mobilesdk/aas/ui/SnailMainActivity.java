/*
 * Hosts the SDK screens in one full-screen activity. The static start methods put a fragment class
 * name, and optionally a Bundle, into an Intent. onCreate reads that name back, builds the
 * fragment by reflection and swaps it into the layout_show container. Every later swap goes
 * through replaceFragment, which pushes a back-stack entry. onBackPressed pops those entries until
 * one is left, then finishes the activity.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

/**
 * SnailMainActivity 为整个SDK提供平台，所有fragment都运行在此activity里面
 *
 * @Desp 要显示的fragment都在可以类中加入进去，并可以调用activity的字段给fragment
 */
public class SnailMainActivity extends FragmentActivity {
    private static final String TAG = "SnailMainActivity";
    /**
     * Written in this class only by startLaunchFragment and startStoreLoginFragment. Being static,
     * it keeps the last caller passed there, shared across instances.
     */
    protected static Activity activity;

    /**
     * Intent extra keys: KEY carries the fully qualified fragment class name and DATA the optional
     * argument Bundle. onCreate reads both back.
     */
    private static String KEY = "FRA_CLASS";
    private static String DATA = "DATA_BUNDLE";
    /**
     * Assigned in onCreate only when a class name is present. replaceFragment,
     * popBackStackFragment and onBackPressed all use it.
     */
    private FragmentManager fragmentManager;

    private LoginDispatcher logicHelper;

    /**
     * 只是给fragment加到activity里面去
     */
    public static void startLaunchFragment(Activity activity) {
        SnailMainActivity.activity = activity;
        launchFragment(activity, SnailLaunchFragment.class, null);
    }

    /**
     * 启动选择角色界面
     */
    public static void startChooseRoleFragment(Context fromActivity) {
        launchFragment(fromActivity, SnailChooseRoleFragment.class, null);
    }

    /**
     * 平台公告
     */
    public static void startNoticeFragment(Context fromActivity) {
        launchFragment(fromActivity, SnailNoticeFragment.class, null);
    }

    public static void startChangePwdFragment(Context fromActivity) {
        launchFragment(fromActivity, ChangePwdFragment.class, null);
    }

    public static void startUserCenterFragment(Context fromActivity) {
        launchFragment(fromActivity, UserCenterFragment.class, null);
    }

    public static void startContactFragment(Context context) {
        launchFragment(context, SnailContactFragment.class, null);
    }

    public static void startGiftWebFragment(Context context, String url) {
        // Packs the link under "url" and sends it as the DATA extra. showFragmentByName then sets
        // it as the new fragment's arguments.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        launchFragment(context, SnailGiftWebFragment.class, bundle);
    }

    public static void startStoreLoginFragment(Activity activity, Bundle bundle) {
        SnailMainActivity.activity = activity;
        launchFragment(activity, SnailStoreLoginFragment.class, bundle);
    }

    /**
     * 启动fragment
     *
     * @param context 当前上下文
     * @param cls     要启动的fragment 类
     * @desp 不带参数信息
     */
    private static void launchClass(Context context, Class<?> cls) {
        launchFragment(context, cls, null);
    }

    /**
     * Builds an explicit Intent for this activity. The class travels as its name string, which
     * onCreate turns back into an instance. A null args leaves DATA absent, so getBundleExtra
     * later yields null.
     */
    private static void launchFragment(Context context, Class<?> cls, Bundle args) {
        Intent intent = new Intent(context, SnailMainActivity.class);
        intent.putExtra(KEY, cls.getName());
        if (args != null) {
            intent.putExtra(DATA, args);
        }
        context.startActivity(intent);
    }

    /**
     * 启动绑定手机界面，请求码固定为11
     */
    public static void startBindMobileFragment(Activity fromActivity, int requestCode) {
        Intent intent = new Intent(fromActivity, SnailMainActivity.class);
        intent.putExtra(KEY, BindMobileFragment.class.getName());
        fromActivity.startActivityForResult(intent, 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An Intent without this extra, or with an empty one, finishes the activity at once. No
        // view or fragment manager is set up in that case.
        String fraKey = getIntent().getStringExtra(KEY);
        Logger.d(TAG, " loading class is" + fraKey);
        if (TextUtils.isEmpty(fraKey)) {
            finish();
        } else {
            LoginDispatcher.getInstance();
            // requestWindowFeature must run before setContentView, or Android throws. The
            // fullscreen flag and orientation are also applied before the layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(GameConfig.getInstance().getScreenOrientation());
            // The layout is looked up by name at runtime. It must contain a view with id
            // layout_show for replaceFragment and onBackPressed.
            setContentView(DeviceInfo2.getLayoutResId(this, "snail_activity_frame"));
            fragmentManager = getSupportFragmentManager();
            // This first fragment becomes back-stack entry one, which onBackPressed treats as the
            // last screen.
            showFragmentByName(getIntent().getStringExtra(KEY), getIntent().getBundleExtra(DATA));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The named class must be a SnailFragment with a no-argument constructor. Reflection failures
     * are only printed, leaving the container empty. A class of another type throws
     * ClassCastException out of onCreate.
     */
    private void showFragmentByName(String className, Bundle args) {
        try {
            Logger.d(TAG, "class name is " + className);
            SnailFragment fragment = (SnailFragment) Class.forName(className).newInstance();
            // An empty bundle is treated like null, so the fragment then gets no arguments.
            if (args != null && args.size() > 0) {
                fragment.setArguments(args);
            }
            replaceFragment(fragment);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instantiates cls through its no-argument constructor and shows it via replaceFragment,
     * without arguments. If instantiation fails it is only printed and the current screen stays.
     */
    public final void showFragmentByClass(Class<?> cls) {
        try {
            Logger.d(TAG, "from class name is " + cls.getName());
            replaceFragment(((SnailFragment) cls.newInstance()));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 各fragment跳转用的名字：都替换当前界面并加入回退栈
     */
    public final void showFragment(Class<?> cls) {
        showFragmentByClass(cls);
    }

    public final void openFragment(Class<?> cls) {
        showFragmentByClass(cls);
    }

    public final void switchFragment(Class<?> cls) {
        showFragmentByClass(cls);
    }

    /**
     * 选好联系人后回到推荐界面。不走onBackPressed，否则选择界面的onSetup会清空刚选好的列表
     */
    public final void onSecContactConfirmed() {
        popBackStackFragment();
    }

    private void showFragmentByClassWithArgs(Class<?> cls, Bundle args) {
        try {
            Logger.d(TAG, "from class name is " + cls.getName());
            replaceFragment(((SnailFragment) cls.newInstance()));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in layout_show and records an unnamed back-stack entry. Example: the
     * launch screen plus one switch gives count 2. Back pops to 1, and the next Back finishes.
     * commitAllowingStateLoss lets the swap run even after state was saved, but the change may be
     * lost on restore.
     */
    private void replaceFragment(SnailFragment fra) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(resolveId("layout_show"), fra);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pops without calling onSetup. Popping the only entry leaves the container empty instead of
     * finishing the activity.
     */
    public final void popBackStackFragment() {
        fragmentManager.popBackStack();
    }

    /**
     * 返回时先调用当前fragment的onSetup方法，最后一个fragment时关闭activity
     */
    @Override
    public void onBackPressed() {
        // onSetup runs on the fragment still showing, before the back stack changes.
        Fragment currentFragment = fragmentManager.findFragmentById(resolveId("layout_show"));
        if (currentFragment instanceof SnailFragment) {
            ((SnailFragment) currentFragment).onSetup();
        }

        // A count of 1 means only the screen added in onCreate is left. Finishing here avoids
        // popping it into an empty frame.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }

    }

    /**
     * Resolves an id by name from the app's resources at runtime.
     */
    private int resolveId(String id) {
        return DeviceInfo2.getResId(this, id, "id");
    }

}
