/*
 * Runs the recharge centre as a four-tab ViewPager: phone bill, mobile data, a platform list and
 * games. MyPagerAdapter creates each tab's fragment once and caches it in a field. On creation the
 * activity needs DataCache import params; without them it ends the flow with code 2. Otherwise it
 * sets up the title bar and tab strip and reopens the page saved in importParams.currentPage. Page
 * changes update SnailConst.curSDKType, currentFragment, the saved page and the title. The
 * title-bar back button goes to the current fragment, while the system back key ends the whole
 * flow.
 */
package com.snail.pay.fragment.store;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.snail.pay.SnailConst;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.PayBaseFragmentActivity;
import com.snail.pay.listener.PaymentCenterListener;
import com.snail.pay.tab.PagerSlidingTabStrip;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.SDKType;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

/**
 * 充值中心
 */
public class StorePayment extends PayBaseFragmentActivity implements OnClickListener {
	
	public static final byte ACTIVITY_REQUEST = (byte) 88;
	private String[] tabTitles = {"充话费", "充流量", "充兔兔币", "充游戏"};
	/**
	 * Holds the per-tab titles set through setMyTitle, using the same indexes as tabTitles; an
	 * empty entry falls back to the default title.
	 */
	private String[] titles = new String[tabTitles.length];
	private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private MyPagerAdapter pagerAdapter;
    private DisplayMetrics dm;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
	/**
	 * The fragment of the selected tab; the title-bar back button forwards to its onBack.
	 */
	private PayBaseFragment currentFragment;
	private RechargeWebView mobileRechargeFragment;
	private MobileDataWebView mobileDataFragment;
	private StorePlatform storePlatformFragment;
	private GameWebView gameRechargeFragment;
	private TextView textTitle;
	private View buttonBack;
	private View titleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DataCache.getInstance().importParams == null) {
			LogUtil.i("StorePayment", "importParams is null");
			PaymentCenterListener.finishPayProcess(2);
			finish();
		} else {
			DataCache.getInstance().importParams.sdkType = 1;
			setContentView(ResUtil.getLayoutId("snailpay_center_activity"));
			titleLayout = findViewById(ResUtil.getViewId("snailpay_title_layout"));
			if (titleLayout != null) {
				titleLayout.setBackgroundColor(0xFFEB413D);
			}
			textTitle = (TextView) findViewById(ResUtil.getViewId("snailpay_title_text"));
			textTitle.setText("充值中心");
			buttonBack = findViewById(ResUtil.getViewId("snailpay_title_button_back"));
			buttonBack.setOnClickListener(this);
			dm = getResources().getDisplayMetrics();
			pager = (ViewPager) findViewById(ResUtil.getViewId("snailpay_tab_pager"));
			tabs = (PagerSlidingTabStrip) findViewById(ResUtil.getViewId("snailpay_tab_tabs"));
			tabs.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Only the platform list tab (index 2) switches to SDKType.STORE; the three
					// web tabs all use NETWORK.
					switch (position) {
					case 0:
						SnailConst.curSDKType = SDKType.NETWORK;
						currentFragment = mobileRechargeFragment;
						break;
					case 1:
						SnailConst.curSDKType = SDKType.NETWORK;
						currentFragment = mobileDataFragment;
						break;
					case 2:
						SnailConst.curSDKType = SDKType.STORE;
						currentFragment = storePlatformFragment;
						break;
					case 3:
						SnailConst.curSDKType = SDKType.NETWORK;
						currentFragment = gameRechargeFragment;
						break;
					}
					
					// currentFragment is null here when the adapter has not yet created that tab's
					// fragment; in that case the saved page and the title are left unchanged.
					if (currentFragment != null) {
						DataCache.getInstance().importParams.currentPage = position;
						if (textTitle != null) {
							// Shows the title that this tab's page set through setMyTitle, or
							// "充值中心" when the tab has not set one.
							textTitle.setText(TextUtils.isEmpty(titles[position]) ? "充值中心" : titles[position]);
						}
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
			// The offscreen limit equals the tab count (4), so every page stays attached while
			// swiping and the web pages keep their state.
			pager.setOffscreenPageLimit(titles.length);
			pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			tabs.setViewPager(pager);
			// Reopens the tab saved in importParams.currentPage, which the page listener and
			// setMyTitle keep up to date.
			pager.setCurrentItem(DataCache.getInstance().importParams.currentPage);
			// getItem returns the fragment cached in the matching field, creating it if needed, so
			// the title-bar back button has a target before any page change event.
			currentFragment = (PayBaseFragment) pagerAdapter.getItem(DataCache.getInstance().importParams.currentPage);
			setTabsValue();
		}
	}
	
	private void setTabsValue() {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        // Sizes are converted from dp or sp to pixels for the current display; for example, 4 dp
        // at density 2.0 gives 8 px, and the int cast drops any fraction.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabs.setUnderlinePaddingBottom((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setTabTextSizeNormal(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm)));
        tabs.setTextColor(Color.parseColor("#979797"));
        tabs.setBackgroundColor(Color.parseColor("#ffffff"));
        tabs.setIndicatorColor(Color.parseColor("#FC5353"));
        tabs.setSelectedTextColor(Color.parseColor("#FC5353"));
        tabs.setTabBackground(0);
    }

	/**
	 * Creates each tab's fragment only on first request and stores it in the activity's field, so
	 * getItem and the page listener refer to the same instance; any position outside 0 to 3 gets
	 * null.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
        	PayBaseFragment fragment = null;
            switch (position) {
			case 0:
				if (mobileRechargeFragment == null) {
					mobileRechargeFragment = new RechargeWebView();
				}
				fragment = mobileRechargeFragment;
				break;
			case 1:
				if (mobileDataFragment == null) {
					mobileDataFragment = new MobileDataWebView();
				}
				fragment = mobileDataFragment;
				break;
			case 2:
				if (storePlatformFragment == null) {
					storePlatformFragment = new StorePlatform();
				}
				fragment = storePlatformFragment;
				break;
			case 3:
				if (gameRechargeFragment == null) {
					gameRechargeFragment = new GameWebView();
				}
				fragment = gameRechargeFragment;
				break;
			}
            return fragment;
        }

    }

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			// The title-bar back button is handed to the current tab's fragment instead of closing
			// the activity.
			currentFragment.onBack();
		}
	}
	
	@Override
	public void setMyTitle(final String title) {
		// Posting to the main looper lets callers on any thread set the title; the title is stored
		// for the page that is current when the runnable runs, not when setMyTitle is called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				titles[DataCache.getInstance().importParams.currentPage] = title;
				if (textTitle != null) {
					textTitle.setText(title);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The system back key always ends the whole recharge flow with code 2 and closes the
		// activity, whichever tab is open.
		super.onBackPressed();
		PaymentCenterListener.finishPayProcess(2);
		finish();
	}
	
}
