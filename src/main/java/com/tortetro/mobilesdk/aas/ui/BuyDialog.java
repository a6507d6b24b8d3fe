/*
 * Shows a purchase confirmation dialog that lists the account's vouchers in an expandable list.
 * Each group is one voucher map. Its children are not held as objects: they are parsed on every
 * call from a JSON array string stored under the map's "list" key. Clicking a group flips its
 * "selected" flag, and clicking a child makes that child the only selected one. Both write back
 * into the shared coupons array, then redraw the list and refresh the buy button label. The buy
 * button either dismisses the dialog for a recharge, when payment is required and the balance is
 * short, or continues to payment, which branches to SMS verification or a direct purchase. An
 * optional copy-order button posts a JSON description of the order and reports the numeric result
 * as a toast.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.sdkcore.aas.logic.CoolPlayServerUtil;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.entry.PayParams;
import com.tortetro.sdkcore.model.VoucherList;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.AliasCheckUtil;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.DeviceInfo;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.JsonUtil;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Be used to show a panel of snail tickets
 * 
 */
public final class BuyDialog extends Dialog {

	/**
	 * Row holder stored as the row view's tag, so a recycled view can reach its checkbox;
	 * onGroupClick reads it back from the clicked view.
	 */
	final class CouponViewHolder {

		/**
		 * Set only when a group row is first inflated, so a recycled row keeps the position it was
		 * created for.
		 */
		int index;
		CheckBox checkBox;
		Map<String, String> couponMap;
		boolean checked;

	}

	/**
	 * Adapts the dialog's coupons array: group i is coupons[i], and its children are the entries
	 * of the JSON array in coupons[i]'s "list" string.
	 */
	public final class CouponAdapter extends BaseExpandableListAdapter {

		public CouponAdapter() {
			// Assigns the outer dialog's coupons field from the shared VoucherList, so the
			// adapter, the click listeners and updateCouponSelection all read and write the same
			// maps.
			coupons = account.getVouchers();
		}

		@Override
		public int getGroupCount() {
			return coupons.length;
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			// A null map or a map without "list" has no children; a "list" value that does not
			// parse as a JSON array also yields zero instead of throwing.
			HashMap<String, String> voucher = coupons[groupPosition];
			if ((voucher == null) || (!voucher.containsKey("list"))) {
				return 0;
			}

			try {
				// The string is reparsed on every call, so the count always follows the latest
				// value written by updateCouponSelection.
				JSONArray global = new JSONArray(voucher.get("list"));
				return global.length();
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public Object getGroup(final int groupPosition) {
			return coupons[groupPosition];
		}

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			HashMap<String, String> voucher = coupons[groupPosition];
			// Defaults to "{}", which is not a JSON array, so a group without "list" falls into
			// the catch and returns an empty JSONObject; an out-of-range childPosition ends the
			// same way.
			String packedVouchers = "{}";
			if ((voucher != null) && voucher.containsKey("list")) {
				packedVouchers = voucher.get("list");
			}

			try {
				JSONArray voucherArray = new JSONArray(packedVouchers);
				return voucherArray.getJSONObject(childPosition);
			} catch (Exception e) {
				return new JSONObject();
			}
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable when the data changes.
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition,
				final boolean isExpanded, final View convertView,
				final ViewGroup parent) {
			CouponViewHolder couponViewHolder;
			View currentView = convertView;

			// Only a freshly inflated row gets a new holder; a recycled row reuses the holder from
			// its tag and is only re-bound below.
			if (currentView == null) {
				couponViewHolder = new CouponViewHolder();
				currentView = LayoutInflater.from(activity).inflate(
						DeviceInfo2.getLayoutResId(activity,
								"snail_ticket_item"), null);

				// Vertical padding of 3 dp is added on all devices except Obox.
				if (!DeviceInfo2.isObox()) {
					currentView.setPadding(0, dpToPx(3), 0, dpToPx(3));
				}

				couponViewHolder.checkBox = (CheckBox) currentView
						.findViewById(DeviceInfo2.getResId(activity,
								"coupon_checkbox", "id"));

				couponViewHolder.index = groupPosition;

				couponViewHolder.checkBox.setTag(groupPosition);
				currentView.setTag(couponViewHolder);
			} else {
				couponViewHolder = (CouponViewHolder) currentView.getTag();
			}

			// cType, and cIsSms for non-type-2 vouchers, go through Integer.parseInt, so a missing
			// or non-numeric value throws NumberFormatException while the row is drawn.
			HashMap<String, String> voucherItem = coupons[groupPosition];
			// 点券类型
			int cType = Integer.parseInt(voucherItem.get("cType"));
			// The checkbox follows the map's "selected" entry, which onGroupClick writes as the
			// string "1" or "0".
			couponViewHolder.checkBox
					.setChecked(((voucherItem.get("selected")) == "1"));
			couponViewHolder.checked = couponViewHolder.checkBox.isChecked();
			CheckBox chk = couponViewHolder.checkBox;
			String voucherName = voucherItem.get("voucherName");
			// Type 2 vouchers show only their name; other types also show the iBalance value and,
			// when cIsSms is nonzero, a note that SMS verification is needed.
			if (cType != 2) {
				// 是否短信验证 0否
				int isSMS = Integer.parseInt(voucherItem.get("cIsSms"));
				chk.setText(String
						.format(isSMS == 0 ? "使用%s(余额:%s元)"
								: "使用%s(余额:%s元,需短信验证)", voucherName,
								voucherItem.get("iBalance")));
			} else {
				chk.setText(String.format("使用%s", voucherName));
			}
			return currentView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, final boolean isLastChild,
				final View convertView, final ViewGroup parent) {
			CouponViewHolder couponViewHolder;
			View currentView = convertView;

			if (currentView == null) {
				couponViewHolder = new CouponViewHolder();
				currentView = LayoutInflater.from(activity).inflate(
						DeviceInfo2
								.getLayoutResId(activity, "snail_coupon_item"),
						null);

				couponViewHolder.checkBox = (CheckBox) currentView
						.findViewById(DeviceInfo2.getResId(activity,
								"coupon_checkbox", "id"));
				couponViewHolder.checkBox.setTag(childPosition);
				currentView.setTag(couponViewHolder);
			} else {
				couponViewHolder = (CouponViewHolder) currentView.getTag();
			}

			// Child data comes from getChild, so a missing or malformed list renders as an empty
			// JSONObject.
			JSONObject coupon = (JSONObject) getChild(groupPosition,
					childPosition);

			// The label is the child's sVoucherName, a space, then the parent group's voucherName;
			// for example, child "A" in group "B" reads "A B".
			StringBuilder tip = new StringBuilder(String.valueOf(JsonUtil.getString(coupon,
					"sVoucherName")));
			tip.append(" ");
			String voucherName = getCouponName(groupPosition);
			tip.append(voucherName);
			String tipTemp = tip.toString();

			CheckBox chk = couponViewHolder.checkBox;
			chk.setText(tipTemp);
			// The checked state comes from the boolean "selected" that updateCouponSelection
			// writes into each child entry, and defaults to false when absent.
			chk.setChecked(JsonUtil.getBoolean(coupon, "selected", false));
			return currentView;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition,
				final int childPosition) {
			// Children must be selectable for onChildClick to be delivered.
			return true;
		}

		private String getCouponName(final int groupPosition) {
			HashMap<String, String> coupon = coupons[groupPosition];
			if ((coupon == null) || (!coupon.containsKey("voucherName"))) {
				return null;
			}
			return coupon.get("voucherName");
		}
	}

	private static final String TAG = "TAG";

	Activity activity;
	PayParams order;
	/**
	 * When true, the buy action and its label depend on whether the total balance covers
	 * productPrice; when false, buy always goes straight to startPayment.
	 */
	private boolean payRequired;
	/**
	 * Product price truncated to int in initViews; it is used for the tip text, the Obox price
	 * label and both balance comparisons.
	 */
	private int productPrice;
	/**
	 * Shared voucher state; it supplies the coupons array, balance, SMS requirement and selected
	 * voucher names and ids.
	 */
	private VoucherList account;
	private HashMap<String, String>[] coupons;
	ImageButton copyOrderButton;
	private Button buyButton;
	private CouponAdapter couponAdapter;
	private ExpandableListView ticketList;

	public BuyDialog(Activity activity,
			PayParams order, boolean isToBuy) {

		// The window style is chosen by device type, using the same isObox check that picks the
		// layout path below.
		super(activity, DeviceInfo2.getResId(activity,
				DeviceInfo2.isObox() ? "OboxSnailBuyActivity"
						: "SnailBuyActivity", "style"));

		if (DeviceInfo2.isObox()) {
			setContentView(DeviceInfo2.getLayoutResId(activity,
					"snail_activity_frame"));

			FrameLayout layoutShow = (FrameLayout) findViewById(DeviceInfo2
					.getResId(activity, "layout_show", "id"));

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(
					DeviceInfo2.getLayoutResId(activity, "snail_buy_dialog"),
					layoutShow);
		} else {
			Display display = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();

			Point smallSize = new Point();
			display.getSize(smallSize);
			// Landscape (wider than tall) uses 60% of the width and 83% of the height, and
			// portrait uses 90% and 50%; for example, a 1080x1920 display gives 972x960.
			if (smallSize.x > smallSize.y) {
				// for land
				lp.width = (int) (smallSize.x * 0.60f);
				lp.height = (int) (smallSize.y * 0.83f);
			} else {
				lp.width = (int) (smallSize.x * 0.90f);
				lp.height = (int) (smallSize.y * 0.50f);
			}

			Logger.d(TAG, "SnailTicketDialog width is " + lp.width + "height is "
					+ lp.height);
			getWindow().setAttributes(lp);
			setContentView(DeviceInfo2
					.getLayoutResId(activity, "snail_buy_dialog"));
		}

		// Fields are assigned after the content view exists and before initViews, which reads
		// activity, order and account through the adapter and listeners.
		this.activity = activity;
		this.order = order;
		this.payRequired = isToBuy;
		this.account = VoucherList.getInstance();
		// Back and outside touches do not close the dialog; it closes only through the cancel, buy
		// or recharge paths, each of which dismisses it.
		setCancelable(false);
		initViews();
	}

	/**
	 * copy_order and obox_text_price may be absent from the layout and are null-checked; buy_tip,
	 * the ticket list, buy_buy and buy_cancel are used without checks.
	 */
	private void initViews() {
		copyOrderButton = (ImageButton) findViewById(DeviceInfo2.getResId(
				getContext(), "copy_order", "id"));
		if (copyOrderButton != null) {
			copyOrderButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Disabled while the check runs; every result except 0 re-enables it, so a
					// successful copy leaves it disabled.
					copyOrderButton.setEnabled(false);
					CoolPlayServerUtil serverUtil = CoolPlayServerUtil
							.getInstance();
					try {
						serverUtil
								.checkOrder(
										(int) order.getProductPrice(),
										order.getSerial(),
										buildOrderJson(),
										new CoolPlayServerUtil.CopyOrderListener() {

											public void result(int result) {
												// 0 means the order was copied; -1 means it is
												// outside the promotion; -2 means the server was
												// unreachable; -3 means no discount; any other code
												// is shown raw.
												switch (result) {
												case -1:
													copyOrderButton
															.setEnabled(true);
													DeviceInfo2.showToast("当前订单不在活动范围内！");
													break;

												case -2:
													copyOrderButton
															.setEnabled(true);
													DeviceInfo2.showToast("无法连接服务器");
													break;

												case 0:
													copyOrderButton
															.setEnabled(false);
													DeviceInfo2.showToast("您的订单已复制！");
													break;

												case -3:
													copyOrderButton
															.setEnabled(true);
													DeviceInfo2.showToast("没有优惠！");
													break;

												default:
													copyOrderButton
															.setEnabled(true);
													DeviceInfo2.showToast("Server ErrorCode："
															+ result);
													break;
												}
											}
										});
					} catch (JSONException e) {
						Logger.e(TAG, e.getMessage(), e);
						DeviceInfo2.showToast("没有优惠！");
					}

				}
			});
		}

		buyButton = (Button) findViewById(DeviceInfo2.getResId(getContext(),
				"buy_buy", "id"));

		// The double price is truncated, so 9.9 becomes 9.
		productPrice = (int) order.getProductPrice();
		TextView priceTip = (TextView) findViewById(DeviceInfo2.getResId(
				getContext(), "obox_text_price", "id"));
		if (priceTip != null) {
			priceTip.setText(String.valueOf(productPrice));
		}

		TextView tipText = (TextView) findViewById(DeviceInfo2.getResId(
				getContext(), "buy_tip", "id"));
		String format = "您确定花费%s兔兔币来购买此商品?";
		String tip = String.format(format, productPrice);
		tipText.setText(tip);

		ticketList = (ExpandableListView) findViewById(DeviceInfo2.getResId(
				getContext(), "snail_ticket_list", "id"));
		couponAdapter = new CouponAdapter();
		ticketList.setAdapter(couponAdapter);
		ticketList.setGroupIndicator(null);
		ticketList.setCacheColorHint(Color.TRANSPARENT);

		ticketList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(
							final ExpandableListView parent, final View expView,
							final int groupPosition, final long id) {
						Logger.d(TAG, "setOnGroupClickListener"
								+ groupPosition);
						CouponViewHolder tag = (CouponViewHolder) expView
								.getTag();
						CheckBox chk = tag.checkBox;
						// Flips the selection based on the checkbox state in the clicked row and
						// stores "0" or "1", then redraws and updates the button label.
						coupons[groupPosition].put("selected",
								chk.isChecked() ? "0" : "1");
						couponAdapter.notifyDataSetChanged();
						refreshPayButton();
						// Returning false lets the list also run its default expand or collapse
						// toggle for the group.
						return false;
					}
				});

		ticketList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(
							final ExpandableListView parent, final View childView,
							final int groupPosition, final int childPosition,
							final long id) {
						Logger.d(TAG, "setOnChildClickListener" + groupPosition
								+ " : " + childPosition);
						// Selecting a child deselects its siblings in the same group only; other
						// groups keep their selections.
						updateCouponSelection(groupPosition, childPosition);
						refreshPayButton();
						return false;
					}
				});

		// Every group starts collapsed, so the flat row count equals the group count, and the loop
		// expands each group to show its child vouchers.
		int gc = ticketList.getCount();
		for (int i = 0; i < gc; i++) {
			ticketList.expandGroup(i);
		}

		buyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (payRequired) {
					// With payRequired, a balance below the price dismisses the dialog and opens
					// the game charge flow instead of paying; for example, a balance of 50 against
					// a price of 60 goes to recharge.
					if (account.getTotalBalance() < productPrice) {
						BuyDialog.this.dismiss();
						GameSdkServerUtil.startGameCharge(activity, "", 0);
					} else {
						startPayment();
					}
				} else {
					startPayment();
				}
			}
		});

		if (DeviceInfo2.isObox()) {
			// Obox gives the buy button focus once the dialog is shown, for non-touch navigation.
			this.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					buyButton.requestFocus();
				}
			});
		}

		Button buyCancel = (Button) findViewById(DeviceInfo2.getResId(activity,
				"buy_cancel", "id"));
		buyCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BuyDialog.this.dismiss();
				// Dismisses first, then reports the pay-cancel error code to end the pay process.
				ProcessListenerHolder.finishPayProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PAY_CANCEL);
			}
		});

		// Sets the initial label before any voucher is clicked.
		refreshPayButton();
	}

	/**
	 * Rewrites every child's "selected" flag so only childPosition is true, then stores the
	 * re-serialized array back under "list" so getChild and getChildrenCount see it. For example,
	 * with three children and childPosition 1, the flags become false, true, false. A missing list
	 * or a parse error leaves the data unchanged and skips the redraw.
	 */
	private void updateCouponSelection(int groupPosition, int childPosition) {
		try {
			int length;
			boolean selected;
			HashMap<String, String> mapItem = coupons[groupPosition];
			if ((mapItem == null) || (!mapItem.containsKey("list"))) {
				return;
			}

			JSONArray global = new JSONArray(mapItem.get("list"));

			length = global.length();
			for (int i = 0; i < length; i++) {
				selected = i == childPosition;
				global.getJSONObject(i).put("selected", selected);
			}

			coupons[groupPosition].put("list", global.toString());
			couponAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// ignore it since it is the tail of this action
		}
	}

	/**
	 * Proceed the payment process. If the account has a voucher requiring sms
	 * verification, a dialog is shown to launch the sms verification process;
	 * otherwise the goods are bought with the selected vouchers.
	 */
	private void startPayment() {
		// Any SMS-verified voucher on the account diverts to SmsVerifyDialog, but only when
		// getVoucherSource is non-empty; otherwise the dialog stays open and shows a toast.
		if (account.hasSmsVoucher()) {
			if (TextUtils.isEmpty(account.getVoucherSource())) {
				DeviceInfo2.showToast("当前账号没有绑定手机，无法使用需要短信验证的点券！");
			} else {
				BuyDialog.this.dismiss();
				new SmsVerifyDialog(activity, payRequired, order).show();
			}
		} else {
			BuyDialog.this.dismiss();
			// The selected names and ids are read from the account at this moment and passed to
			// buyGoods together with the order.
			String vouchers = account.getSelectedVoucherNames();
			String voucherIds = account.getSelectedVoucherId();
			Logger.i(TAG, vouchers);
			GameSdkServerUtil.buyGoods(activity, payRequired, order,
					account.getSelectedVoucherNames(), "", voucherIds);
		}
	}

	private void refreshPayButton() {
		// The label changes only when payRequired; otherwise the layout's own text is kept. A
		// balance equal to the price counts as enough, matching the buy button's check.
		if (payRequired) {
			if (account.getTotalBalance() >= productPrice) {
				buyButton.setText("确认支付");
			} else {
				buyButton.setText("确认充值");
			}
		}
	}

	/**
	 * Builds the checkOrder request body from the logged-in user, the order, the app config and
	 * device data; several fields are fixed values.
	 */
	private String buildOrderJson() throws JSONException {
		JSONObject orderJson = new JSONObject();
		LoginDispatcher dispatcher = LoginDispatcher.getInstance();
		orderJson.put("nUserId", dispatcher.getUdid());
		orderJson.put("cOrderNum", order.getSerial());
		orderJson.put("cImei", DeviceInfo2.getCIMEI(activity));
		orderJson.put("iMerchantId", "1");
		GameConfig gameConfig = GameConfig.getInstance();
		orderJson.put("nAppId", gameConfig.getAppId());
		orderJson.put("sAppName", "2");
		orderJson.put("iGoodId", order.getProductId());
		orderJson.put("sGoodName", order.getProductName());
		orderJson.put("iGoodNum", order.getCount());

		orderJson.put("iOriginalMoney", "0");
		orderJson.put("iOrderMoney", (int) order.getProductPrice());
		orderJson.put("sOrderDesc", order.getPayDescription());

		orderJson.put("cTest", "0");

		orderJson.put("cIdentity",
				GameConfig.getIdentity(activity));
		orderJson.put("cClientVersion", DeviceInfo2.getAppVersion(activity));
		orderJson.put("cOs", "0");

		orderJson.put("cDevice", DeviceInfo.getDeviceName(activity));
		orderJson.put("cMac", DeviceInfo.getMacAddress(activity));
		orderJson.put("deductType", 0);

		String channelCode = SdkServerUtil.getAppChannel(activity);
		// cAppChannel is sent only when non-empty, while cChannel is always sent.
		if (!TextUtils.isEmpty(channelCode)) {
			orderJson.put("cAppChannel", channelCode);
		}

		orderJson.put("cChannel", SdkServerUtil.getChannel(activity));

		return orderJson.toString();
	}

	private int dpToPx(final int dp) {
		return AliasCheckUtil.dip2px(getContext(), dp);
	}
}
