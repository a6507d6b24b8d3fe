/*
 * Shows a draggable floating button in its own application window through WindowManager, keeps its
 * position in default shared preferences, and opens a horizontal popup of SDK actions when tapped
 * while docked at the left or right edge. Touches move the window by rewriting wLayoutParams and
 * calling refresh. A release away from an edge sets isAnim, and onDraw then slides the button to
 * the nearer edge and saves the position. A delayed Runnable grays the icon when no popup is open.
 * A static list of weak HideEvent references lets the hide action reach every added float view.
 */
package com.tortetro.mobilesdk.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.aas.ui.WebUploadActivity;
import com.tortetro.mobilesdk.giftpacks.GiftPackManager;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class FloatView extends ImageView implements android.view.View.OnClickListener, HideEvent {
	LinearLayout poplayout;
	private int lastAction;
	ImageView imageLeft, imageRight;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wLayoutParams;
	private View contentview;
	private int viewWidth;
	/**
	 * Slots 0 and 1 hold the down point in view coordinates for the drag threshold. Slots 2 and 3
	 * hold the finger's offset from the view's left and top, which refreshView subtracts from raw
	 * coordinates so the button stays under the finger.
	 */
	private float[] temp = new float[4];
	private ImageView[] buttons;
	private ArrayList<Integer> leftIds, rightIds;
	private ArrayList<Integer> leftdrawRes, rightdrawRes;
	private boolean viewAdded = false;
	private int statusBarHeight = 0;
	/**
	 * Pixels the finger must travel from the down point on either axis before the gesture counts
	 * as a drag rather than a tap.
	 */
	private int minMove = 10;

	private int screenWidth;
	private int screenHeight;
	private final int viewDpWidth = 50;

	private final String FLOAT_X = "float_x";
	private final String FLOAT_Y = "float_Y";
	/**
	 * Static, so a hide confirmed on one float view applies to all of them; setVisibility forces
	 * GONE while this is false.
	 */
	public static boolean isShow = true;
	/**
	 * Milliseconds of inactivity before the Runnable swaps in the gray icon.
	 */
	private long delay = 5000;
	/**
	 * Shared by all instances: refresh adds an entry when a view first enters the window manager,
	 * and removeHideEvent drops it in destroy; weak references let hideAllView skip views already
	 * collected.
	 */
	private static ArrayList<WeakReference<HideEvent>> mEventHideList = new ArrayList<WeakReference<HideEvent>>();

	/**
	 * Consecutive view ids starting from the float view's own id; popup buttons receive them
	 * through setId, so onClick can dispatch every tap from one listener.
	 */
	interface ButtonIds {
		int ID_FLOAT_VIEW = 1862270977;
		int ID_ACCOUNT = ID_FLOAT_VIEW + 1;
		int ID_PAY = ID_FLOAT_VIEW + 2;
		int ID_CONTACT = ID_FLOAT_VIEW + 3;
		int ID_HIDE = ID_FLOAT_VIEW + 4;
		int ID_GIFT = ID_FLOAT_VIEW + 5;
		int ID_TRADE = ID_FLOAT_VIEW + 6;
		int ID_NOTIFICATION = ID_FLOAT_VIEW + 7;
		int ID_REDPACKET = ID_FLOAT_VIEW + 8;
	}
	/**
	 * The pending gray-icon Runnable is removed before reposting so only one timer is ever queued
	 * from here.
	 */
	public void refreshFloatView(){
		setImageFloat();
		removeCallbacks(run);
		postDelayed(run, delay);
	}
	public FloatView(Context context) {
		super(context);

		// contentview is only found for an Activity context; showPopWindow anchors on this view
		// instead when it is null.
		if (context instanceof Activity) {
			contentview = ((Activity) context).findViewById(android.R.id.content);
		}
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wLayoutParams = new WindowManager.LayoutParams();

		// The window is square; getViewWidth only needs display metrics, so it works before the
		// view is measured.
		wLayoutParams.width = getViewWidth();
		wLayoutParams.height = getViewWidth();
		wLayoutParams.format = PixelFormat.TRANSLUCENT;
		wLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		wLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		setId(ButtonIds.ID_FLOAT_VIEW);

		// The icon is set before init because init calls refresh, which adds the view to the
		// window.
		setImageFloat();
		init();

	}

	/**
	 * Chooses the unread icon when there are unread items or both red packet id and key are
	 * non-empty, otherwise the plain icon; the Runnable mirrors this choice with gray variants.
	 */
	private void setImageFloat(){
		if(GameConfig.getConfig().getUnreadCount() > 0){
			this.setImageResource(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "float_image_unread","drawable"));
		}else if(!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketId())&&!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketKey())){
			this.setImageResource(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "float_image_unread","drawable"));
		}else{
			this.setImageResource(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "float_image","drawable"));
		}
	}
	private int getDrawRes(String resname) {
		return com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), resname,"drawable");
	}

	/**
	 * Converted once and cached, e.g. 50 dp at density 2.0 gives 100 px.
	 */
	private int getViewWidth() {
		if (viewWidth == 0) {
			viewWidth = dpToPx(viewDpWidth, getContext());
		}
		return viewWidth;
	}

	/**
	 * Without a saved position the button starts at the bottom-left corner (x 0, y screenHeight
	 * minus the button size).
	 */
	private void init() {
		initRes();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		int x = sp.getInt(FLOAT_X, 0);
		int y = sp.getInt(FLOAT_Y, screenHeight - getViewWidth());
		// Any positive saved x is snapped to the right edge so the button starts docked: with
		// screenWidth 1080 and width 100, a saved 500 becomes 980.
		if (x > 0 && x != (screenWidth - getViewWidth())) {
			x = screenWidth - getViewWidth();
		}
		// y is reset only when it lies beyond the current screen height, such as after the screen
		// got shorter.
		if (y > screenHeight) {
			y = screenHeight - getViewWidth();
		}
		wLayoutParams.x = x;
		wLayoutParams.y = y;
		refresh();
		postDelayed(run, delay);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// The side is judged against the old screenWidth before the new metrics are read, so a
		// button docked right stays right after rotation.
		boolean left = wLayoutParams.x > screenWidth/2?false:true;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		if(left){
			wLayoutParams.x = 0;
		}else{
			wLayoutParams.x = screenWidth - getWidth();
		}
		refresh();
		super.onConfigurationChanged(newConfig);
	}

	public void destroy() {
		// The position is persisted before removal so the next init restores it; commit writes
		// synchronously.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(FLOAT_X, wLayoutParams.x).putInt(FLOAT_Y, wLayoutParams.y).commit();
		try {
			removeHideEvent();
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
			removeCallbacks(run);
			mWindowManager.removeViewImmediate(this);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops only entries referring to this view; iterator removal avoids a
	 * ConcurrentModificationException while walking the list.
	 */
	private void removeHideEvent() {
		Iterator<WeakReference<HideEvent>> it = mEventHideList.iterator();
		while (it.hasNext()) {
			WeakReference<HideEvent> weak = it.next();
			if (weak.get() == this) {
				it.remove();
			}
		}
	}

	/**
	 * Calls onHide on every live view; cleared references stay in the list.
	 */
	private void hideAllView() {
		Iterator<WeakReference<HideEvent>> it = mEventHideList.iterator();
		while (it.hasNext()) {
			WeakReference<HideEvent> weak = it.next();
			HideEvent hide = weak.get();
			if (hide != null) {
				hide.onHide();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hidden views get default handling and cannot be dragged.
		if (getVisibility() != VISIBLE){
			return super.onTouchEvent(event);
		}
		// Touches are consumed while the view slides to the screen edge
		if (isAnim){
			return true;
		}
		// Any new press restores the colored icon and cancels the pending gray timer.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			setImageFloat();
			removeCallbacks(run);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			temp[0] = event.getX();
			temp[1] = event.getY();
			temp[2] = event.getX() - getLeft();
			temp[3] = event.getY() - getTop();
			lastAction = MotionEvent.ACTION_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			// While still within minMove of the down point nothing moves and lastAction stays
			// DOWN, so a release still counts as a tap. Example: down at (20,20), move to (28,35):
			// the y distance 15 exceeds 10, so dragging starts and the popup closes.
			if (lastAction == MotionEvent.ACTION_DOWN) {
				if (Math.abs(event.getX() - temp[0]) > minMove || Math.abs(event.getY() - temp[1]) > minMove) {
					lastAction = MotionEvent.ACTION_MOVE;
				}else{
					break;
				}
				if (isPopwinShow()) {
					mPopWin.dismiss();
				}
				refreshView((int) event.getRawX(), (int) event.getRawY());
			} else {
				refreshView((int) event.getRawX(), (int) event.getRawY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// CANCEL is handled like UP. No drag means a tap, which toggles the popup. A release at an
		// edge only restarts the timer. Anywhere else starts the slide animation driven by onDraw.
		case MotionEvent.ACTION_UP:
			if (lastAction == MotionEvent.ACTION_DOWN) {
				onClick(this);
			} else if (wLayoutParams.x == 0 || wLayoutParams.x== screenWidth - getWidth()) {
				postDelayed(run, delay);
			} else{
				isAnim = true;
				postInvalidate();
			}

			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Grays the icon unless the popup is open; the colored icon comes back on the next press, on
	 * popup dismissal or through refreshFloatView.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if (!isPopwinShow()) {
				if(GameConfig.getConfig().getUnreadCount() > 0){
					FloatView.this.setImageResource(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "float_image_unread_gray","drawable"));
				}else if(!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketId())&&!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketKey())){
					FloatView.this.setImageResource(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "float_image_unread_gray","drawable"));
				}else{
					FloatView.this.setImageResource(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "float_image_gray","drawable"));
				}
			}
		}
	};

	boolean isAnim = false;

	@Override
	protected void onDraw(Canvas canvas) {
		// Each frame moves the window 30 px toward the edge of the half it is in, clamps, updates
		// the layout and invalidates to get the next frame. Example: x 100 goes 70, 40, 10, 0; the
		// following draw sees x 0, ends the animation, saves the position and starts the gray
		// timer.
		if(isAnim){
			if(wLayoutParams.x != 0 && wLayoutParams.x != screenWidth - getWidth()){
				if(wLayoutParams.x < screenWidth/2){
					wLayoutParams.x-=30;
					if (wLayoutParams.x <= 0) {
						wLayoutParams.x = 0;
					}
					refresh();
				}else{
					wLayoutParams.x += 30;
					if (wLayoutParams.x > screenWidth - getWidth()) {
						wLayoutParams.x = screenWidth - getWidth();
					}
					refresh();
				}
				invalidate();
			}else{
				isAnim = false;
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(FLOAT_X, wLayoutParams.x).putInt(FLOAT_Y, wLayoutParams.y).commit();
				postDelayed(run, delay);
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Takes raw screen coordinates. The status bar height is measured once from the visible
	 * display frame's top and cached; showPopWindow measures it again.
	 */
	private void refreshView(int x, int y) {
		if (statusBarHeight == 0) {
			View v = getRootView();
			Rect r = new Rect();
			v.getWindowVisibleDisplayFrame(r);
			statusBarHeight = r.top;
		}
		wLayoutParams.x = x - (int) temp[2];
		// A negative raw y leaves the vertical position unchanged.
		if (y >= 0) {
			wLayoutParams.y = y - statusBarHeight - (int) temp[3];
		}
		if (wLayoutParams.x < 0) {
			wLayoutParams.x = 0;
		}
		if (wLayoutParams.x > screenWidth - getWidth()) {
			wLayoutParams.x = screenWidth - getWidth();
		}
		if (wLayoutParams.y < 0) {
			wLayoutParams.y = 0;
		}
		// Because y is offset by statusBarHeight, the lower bound subtracts both the button size
		// and the status bar height.
		if (wLayoutParams.y > screenHeight - getWidth() - statusBarHeight) {
			wLayoutParams.y = screenHeight - getWidth() - statusBarHeight;
		}
		refresh();
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility != View.VISIBLE && isPopwinShow()) {
			mPopWin.dismiss();
		}
		if (!isShow) {
			super.setVisibility(View.GONE);
		} else {
			super.setVisibility(visibility);
		}
	}

	/**
	 * The first call applies isShow through setVisibility, adds the window, registers the weak
	 * reference and marks it added; later calls only update the layout. If addView throws,
	 * viewAdded stays false and the next call tries again.
	 */
	private void refresh() {
		try {
			if (viewAdded) {
				mWindowManager.updateViewLayout(this, wLayoutParams);
			} else {
				setVisibility(getVisibility());
				mWindowManager.addView(this, wLayoutParams);
				mEventHideList.add(new WeakReference<HideEvent>(this));
				viewAdded = true;
				setImageFloat();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ButtonIds.ID_FLOAT_VIEW:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			} else {
				showPopWindow();
			}
			break;
		case ButtonIds.ID_ACCOUNT:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
			SnailMainActivity.startUserCenterFragment(getContext());
			break;
		case ButtonIds.ID_PAY:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
			if(getContext() instanceof Activity){
				GameSdkServerUtil.startCharge((Activity)getContext());
			}
			break;
		case ButtonIds.ID_CONTACT:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
			SnailMainActivity.startContactFragment(getContext());
			break;
		case ButtonIds.ID_HIDE:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
			// The hide dialog is skipped entirely when DeviceInfo2.isObox() returns true.
			if (!DeviceInfo2.isObox()) {
				new AlertDialog.Builder(getContext())
				.setTitle(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "snail_prompt","string"))
				.setMessage(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "snail_hint_float_view","string"))
				.setPositiveButton(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "snail_sure","string"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears the static flag and makes every registered float view
						// re-apply its visibility; the negative button only closes the dialog.
						isShow = false;
						hideAllView();
					}
				}).setNegativeButton(com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(), "snail_pay_cancel","string"), null).create().show();
			}
			break;
		case ButtonIds.ID_GIFT:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
	        GiftPackManager.getInstance().showGiftDialog(getContext(), true);
			break;
		
		case ButtonIds.ID_TRADE:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
			// Opens a web page with the configured app id appended as the game query parameter.
			WebUploadActivity.start(getContext(), "https://api.gamesdk.example/cms/web/trade/search.html?game="
					+GameConfig.getConfig().getAppId());
			break;
		case ButtonIds.ID_NOTIFICATION:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
			SnailMainActivity.startNoticeFragment(getContext());
			break;
		case ButtonIds.ID_REDPACKET:
			if (isPopwinShow()) {
				mPopWin.dismiss();
			}
			GameSdkServerUtil.handleRedPacketJson((Activity)getContext(), GameConfig.getConfig().getRedPacketKey());
			break;

		default:
			break;
		}
	}

	private PopupWindow mPopWin;

	private boolean isPopwinShow() {
		return mPopWin != null && mPopWin.isShowing();
	}

	/**
	 * Builds four parallel lists whose entries must match by index and count, because
	 * showPopWindow reads ids and drawables with the same index. The right lists are the left
	 * lists in reverse order. Each flag is read from the config at call time.
	 */
	private void initRes() {
		leftIds = new ArrayList<Integer>();
		leftIds.add(ButtonIds.ID_ACCOUNT);
		if (GameConfig.getConfig().isPayEnabled()) {
			leftIds.add(ButtonIds.ID_PAY);
		}
		leftIds.add(ButtonIds.ID_CONTACT);
		if((!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketId()))&&(!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketKey()))){
			leftIds.add(ButtonIds.ID_REDPACKET);
		}
		if (GameConfig.getConfig().isTradeEnabled()) {
			leftIds.add(ButtonIds.ID_TRADE);
		}
		leftIds.add(ButtonIds.ID_NOTIFICATION);
		if (GameConfig.getConfig().isGiftEnabled()) {
			leftIds.add(ButtonIds.ID_GIFT);
		}
		leftIds.add(ButtonIds.ID_HIDE);

		rightIds = new ArrayList<Integer>();
		rightIds.add(ButtonIds.ID_HIDE);
		if (GameConfig.getConfig().isGiftEnabled()) {
			rightIds.add(ButtonIds.ID_GIFT);
		}

		rightIds.add(ButtonIds.ID_NOTIFICATION);
		if (GameConfig.getConfig().isTradeEnabled()) {
			rightIds.add(ButtonIds.ID_TRADE);
		}
		if((!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketId()))&&(!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketKey()))){
			rightIds.add(ButtonIds.ID_REDPACKET);
		}
		rightIds.add(ButtonIds.ID_CONTACT);
		if (GameConfig.getConfig().isPayEnabled()) {
			rightIds.add(ButtonIds.ID_PAY);
		}
		rightIds.add(ButtonIds.ID_ACCOUNT);

		leftdrawRes = new ArrayList<Integer>();
		leftdrawRes.add(getDrawRes("float_acount_selector"));
		if (GameConfig.getConfig().isPayEnabled()) {
			leftdrawRes.add(getDrawRes("float_pay_selector"));
		}
		leftdrawRes.add(getDrawRes("float_contact_selector"));
		if((!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketId()))&&(!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketKey()))){
			leftdrawRes.add(getDrawRes("float_redpacket"));
		}
		if (GameConfig.getConfig().isTradeEnabled()) {
			leftdrawRes.add(getDrawRes("float_trade"));
		}

		leftdrawRes.add(getDrawRes("float_notification"));

		if (GameConfig.getConfig().isGiftEnabled()) {
			leftdrawRes.add(getDrawRes("float_gift_selector"));
		}
		leftdrawRes.add(getDrawRes("float_hide_selector"));

		rightdrawRes = new ArrayList<Integer>();
		rightdrawRes.add(getDrawRes("float_hide_selector"));
		if (GameConfig.getConfig().isGiftEnabled()) {
			rightdrawRes.add(getDrawRes("float_gift_selector"));
		}
		rightdrawRes.add(getDrawRes("float_notification"));
		if (GameConfig.getConfig().isTradeEnabled()) {
			rightdrawRes.add(getDrawRes("float_trade"));
		}
		if((!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketId()))&&(!TextUtils.isEmpty(GameConfig.getConfig().getRedPacketKey()))){
			rightdrawRes.add(getDrawRes("float_redpacket"));
		}
		rightdrawRes.add(getDrawRes("float_contact_selector"));
		if (GameConfig.getConfig().isPayEnabled()) {
			rightdrawRes.add(getDrawRes("float_pay_selector"));
		}
		rightdrawRes.add(getDrawRes("float_acount_selector"));
	}

	int popWidth;
	/**
	 * Opens only when the button is docked exactly at x 0 or at the right edge; a tap anywhere
	 * else does nothing.
	 */
	private void showPopWindow() {
        boolean isLeft;
		if (wLayoutParams.x == 0) {
			isLeft = true;
		} else if (wLayoutParams.x == screenWidth - getWidth()) {
			isLeft = false;
		} else {
			return;
		}

		// When the config asks for a refresh, the cached popup is dropped and the lists rebuilt,
		// so the number of buttons can change.
		if(GameConfig.getConfig().needsRefresh()){
			mPopWin = null;
			initRes();
		}

		int l = leftIds.size();

		closeInput();
		// Built once and reused: a left cap image, poplayout holding the buttons, and a right cap
		// image. Sizes are scaled against a 144 reference: buttons 120/144, caps 34/144 wide,
		// vertical margins 12/144.
		if (mPopWin == null) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// Sized from leftIds; rightIds holds the same members, so both sides fill the same
			// array.
			buttons = new ImageView[l];
			int buttonshorMargin = dpToPx(5, getContext());
			int res = 0;
			
			imageLeft = new ImageView(getContext());
			res = com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(),"float_bg_l","drawable");
			imageLeft.setImageResource(res);
			imageLeft.setScaleType(ScaleType.FIT_XY);
				
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(getViewWidth() * 34 / 144, getViewWidth() * 120 / 144);
			int margin = getViewWidth() * 12 / 144;
			leftParams.setMargins(0, margin, 0, margin);
			layout.addView(imageLeft, leftParams);
			
			poplayout = new LinearLayout(getContext());
			poplayout.setOrientation(LinearLayout.HORIZONTAL);
			res = com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(),"float_bg_l2","drawable");
			poplayout.setBackgroundResource(res);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getViewWidth() * 120 / 144);
			int hMargin = getViewWidth() * 12 / 144;
			lp.setMargins(0, hMargin, 0, hMargin);
			layout.addView(poplayout, lp);
			
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new ImageView(getContext());
				buttons[i].setId(leftIds.get(i));
				buttons[i].setImageResource(leftdrawRes.get(i));
				buttons[i].setPadding(0, 5, 0, 5);
				buttons[i].setOnClickListener(this);
				buttons[i].setFocusable(true);
				res = getDrawRes("float_pressed");
				buttons[i].setBackgroundResource(res);
				LinearLayout.LayoutParams p;
				p = new LinearLayout.LayoutParams(getViewWidth() * 120 / 144, getViewWidth() * 120 / 144);
				// Only the last button gets a right margin, giving l + 1 margins in total.
				if (i == (buttons.length - 1)) {
					p.setMargins(buttonshorMargin, 0, buttonshorMargin, 0);
				} else {
					p.setMargins(buttonshorMargin, 0, 0, 0);
				}
				poplayout.addView(buttons[i], p);
			}
			
			imageRight = new ImageView(getContext());
			res = com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(),"float_bg_r","drawable");
			imageRight.setImageResource(res);
			imageRight.setScaleType(ScaleType.FIT_XY);
			
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(getViewWidth() * 34 / 144, getViewWidth() * 120 / 144);
			rightParams.setMargins(0, margin, 0, margin);

			layout.addView(imageRight, rightParams);
			imageRight.setVisibility(View.GONE);
			
			// Counts one cap, since only one is visible at a time. Example: width 144, l 5, margin
			// 10 gives 600 + 60 + 34 = 694.
			popWidth =  getViewWidth() * 120 / 144 * l + (l + 1) * buttonshorMargin + getViewWidth() * 34 / 144;
			mPopWin = new PopupWindow(layout, popWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			mPopWin.setAnimationStyle(android.R.style.Animation);
			mPopWin.setFocusable(true);
			mPopWin.setTouchable(true);
			mPopWin.setOutsideTouchable(true);
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setImageFloat();
					postDelayed(run, delay);
				}
			});
		}

		// The status bar height is measured again on each open.
		View v = getRootView();
		Rect r = new Rect();
		v.getWindowVisibleDisplayFrame(r);
		statusBarHeight = r.top;

		// Ids and drawables are reassigned on every open because the docked side can change
		// between opens. On the left the popup starts at 110/144 of the button width, slightly
		// overlapping the button.
		if (isLeft) {
			setImageResource(getDrawRes("float_image_pressed"));
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].setId(leftIds.get(i));
				buttons[i].setImageResource(leftdrawRes.get(i));
			}
			int res = com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(),"float_bg_l2","drawable");
			poplayout.setBackgroundResource(res);
			imageLeft.setVisibility(View.VISIBLE);
			imageRight.setVisibility(View.GONE);
			if (contentview != null) {
				mPopWin.showAtLocation(contentview, Gravity.TOP | Gravity.LEFT, getViewWidth() * 110 / 144, wLayoutParams.y + statusBarHeight);
			} else {
				mPopWin.showAtLocation(this, Gravity.TOP | Gravity.LEFT, getViewWidth() * 110 / 144, 0);
			}
		} else {
			setImageResource(getDrawRes("float_image_pressed_r"));
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].setId(rightIds.get(i));
				buttons[i].setImageResource(rightdrawRes.get(i));
			}
			int res = com.tortetro.sdkcore.util.DeviceInfo2.getResId(getContext(),"float_bg_r2","drawable");
			poplayout.setBackgroundResource(res);
			imageLeft.setVisibility(View.GONE);
			imageRight.setVisibility(View.VISIBLE);
			if (contentview != null) {
				// Right side example: screenWidth 1080, width 144, popWidth 694 gives 1080 − 144 −
				// 694 + 34 = 276.
				mPopWin.showAtLocation(contentview, Gravity.TOP | Gravity.LEFT, screenWidth - getViewWidth() - popWidth+getViewWidth()*34/144, wLayoutParams.y + statusBarHeight);
			} else {
				mPopWin.showAtLocation(this, Gravity.TOP | Gravity.LEFT, -popWidth+getViewWidth()*34/144, 0);
			}
		}
		// Both id lists always include the notification button, so the lookup finds it when unread
		// items exist.
		if (isPopwinShow() && poplayout != null && GameConfig.getConfig().getUnreadCount() > 0) {
			ImageView iv = (ImageView) poplayout.findViewById(ButtonIds.ID_NOTIFICATION);
			iv.setImageResource(getDrawRes("float_notification_unread"));
		}
		
		// The popup is focusable, so focus moves to its first button.
		buttons[0].requestFocus();
	}

	/**
	 * Hides the soft keyboard when an EditText of the hosting activity has focus.
	 */
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getContext() instanceof Activity) {
			View v = ((Activity) getContext()).getCurrentFocus();
			if (v != null && v instanceof EditText) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/**
	 * The result is truncated, e.g. 5 dp at density 2.75 gives 13.75, then 13.
	 */
	public static int dpToPx(float dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, context.getResources().getDisplayMetrics());
	}


	@Override
	public void onHide() {
		setVisibility(getVisibility());
	}

	/**
	 * Unlike a tap on the button, opening here also requires isShow to be true.
	 */
	public void onFloatViewClick(){
		if (isPopwinShow()) {
			mPopWin.dismiss();
		} else {
			if(isShow){
				showPopWindow();
			}
		}
	}

	/**
	 * Uses getViewWidth rather than getWidth, so it works before layout. y is corrected only when
	 * it exceeds the screen height. It does nothing if wLayoutParams is null.
	 */
	public void moveTo(boolean isLeft,int y){
		if(wLayoutParams != null){
			if(isLeft){
				wLayoutParams.x = 0;
			}else{
				wLayoutParams.x = screenWidth - getViewWidth();
			}
			if (y > screenHeight) {
				y = screenHeight - getViewWidth();
			}
			wLayoutParams.y = y;
			refresh();
		}
	}
}
