/*
 * Shows the extra card fields that a BankCardInfo entry left in DataCache asks for, lets the user
 * pick a province and city for address fields through two chained dialogs, and joins all field
 * values into a pipe-separated transdata string. That string is stored in DataCache before an
 * order is built with PayOneSession. initCardInfo binds each info key to a view named after it and
 * records the view on its CardInfo, so createTransdata and onItemClick can later read and write
 * it. A province choice sets currentPosition and fills the city list; a city choice writes
 * "province,city" into the tagged view.
 */
package com.snail.pay.fragment.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.pay.entry.BankCardInfo;
import com.snail.pay.entry.Order;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.session.order.PayOneSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.adapter.CommonAdapter;
import com.snail.sdk.core.adapter.ViewHolder;
import com.snail.sdk.core.entry.BaseEntry;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class PayPhoneInfoFragment extends PayBaseFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  /**
   * The dialog size is a fraction of the screen, so a 1080 px wide screen gives (int)(1080 * 0.86)
   * = 928 px.
   */
  private static final float PAY_LAYOUT_WIDTH_PERCENT = 0.86f;
  /**
   * On a 1920 px tall screen this gives (int)(1920 * 0.53) = 1017 px.
   */
  private static final float PAY_LAYOUT_HEIGHT_PERCENT = 0.53f;
  private LinkedHashMap<String, BankCardInfo.CardInfo> infos;
  private View surePay;
  private LinearLayout layout;
  /** 省份 */
  private String[] provinces = ResUtil.getStringArray("snailpay_provinces");
  /** 城市 */
  private String[] citys = new String[] {};
  private View provinceView;
  private View cityView;
  private ListView provinceListView;
  private ListView cityListView;
  private int screenWidth;
  private int screenHeight;
  /**
   * Index of the last province chosen; onItemClick uses it to prefix the city text.
   */
  private int currentPosition;
  private CommonAdapter<String> cityAdapter;
  private MyDialog dialog;
  /**
   * Remembers the last "province,city" choice, so initCardInfo can put it back into the address
   * view when the view is rebuilt.
   */
  private String bankaddr_city;
  private String TAG = "PAYSDK_PhonePayInfoFragment";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_phone_info_activity"),
        container, false);
    initTitle(view, "语音支付");
    layout = (LinearLayout) view.findViewById(ResUtil.getViewId("sanilpay_layout_main"));
    initCardInfo(inflater, view);
    surePay = view.findViewById(ResUtil.getViewId("snailpay_sure_button"));
    surePay.setOnClickListener(this);
    // The screen size is captured here because MyDialog.onCreate sizes its content from these
    // fields. Any dialog is created only after this runs.
    screenWidth = _mContext.getResources().getDisplayMetrics().widthPixels;
    screenHeight = _mContext.getResources().getDisplayMetrics().heightPixels;
    return view;
  }

  /**
   * If the cached entry is not a BankCardInfo, no fields are bound and only the layout is shown.
   * Each key maps to the view id "snailpay_phone_pay_info_" plus the key, so the key "bankaddr"
   * uses "snailpay_phone_pay_info_bankaddr". The layout must hold a view for every key, since the
   * result is used without a null check.
   */
  public void initCardInfo(final LayoutInflater inflater, final View view) {
    BaseEntry baseEntry = DataCache.getInstance().paymentParams.entry;
    if (baseEntry instanceof BankCardInfo) {
      BankCardInfo bankCardInfo = (BankCardInfo) baseEntry;
      infos = bankCardInfo.getInfos();
      for (final String key : infos.keySet()) {
        View info =
            view.findViewById(ResUtil.getViewId(String.format("snailpay_phone_pay_info_%s", key)));
        info.setVisibility(infos.get(key).isShow() ? View.VISIBLE : View.GONE);
        // Only visible address fields open the picker, and the key is passed along so the city
        // list knows which info view to fill.
        if (("bankaddr".equals(key) || "saleaddr".equals(key)) && infos.get(key).isShow()) {
          info.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
              createListView(inflater, key);
            }
          });
          // Restores an earlier city choice when the view is created again.
          if ("bankaddr".equals(key) && (info instanceof TextView)) {
            if (!TextUtils.isEmpty(bankaddr_city)) {
              TextView tView = (TextView) info;
              tView.setText(bankaddr_city);
            }
          }
        }
        // Links the view to its CardInfo; createTransdata and onItemClick reach the views only
        // through this link.
        infos.get(key).setView(info);
      }
    }
    layout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    if (v.equals(surePay)) {
      final String transdata = createTransdata();
      // A null or empty result means a shown field was empty and a toast was already shown, so no
      // order is built.
      if (!TextUtils.isEmpty(transdata)) {
        DataCache.getInstance().paymentParams.transdata = createTransdata();
        LogUtil.i(TAG, transdata);
        buildOrder(new PayOneSession(new OnFinishListener<Order>() {
          @Override
          public void notifyUIRefresh(Order entry) {
            if (!"1".equals(entry.getCode())) {
              AlertUtil.show(_mContext, entry.getMessage());
            } else {
              finishOrder(entry);
            }
          }

          @Override
          public void notifyShowError(String message) {
            AlertUtil.show(_mContext, message);
          }
        }));
      }
    }
  }

  /**
   * Walks the fields in the LinkedHashMap's insertion order and appends each value followed by
   * "|", so the values a, b and c give "a|b|c|" with a trailing pipe. The keys idtype, ip and
   * saleaddr always get fixed values whatever their views hold. The first shown field that is
   * empty stops the loop, shows its hint plus "不能为空" as a toast, and makes the method return null.
   * A hidden empty field only adds an empty segment, as in "a||c|".
   */
  public String createTransdata() {
    String error_msg = null;
    String result = null;
    StringBuffer stb = new StringBuffer();
    for (String k : infos.keySet()) {
      BankCardInfo.CardInfo cInfo = infos.get(k);
      if ("idtype".equals(k)) {
        stb.append("01");
      } else if ("ip".equals(k)) {
        stb.append("127.0.0.1");
      } else if ("saleaddr".equals(k)) {
        stb.append("示例市示例路1号");
      } else if (cInfo.getView() instanceof EditText) {
        EditText edit = (EditText) cInfo.getView();
        if (cInfo.isShow() && TextUtils.isEmpty(edit.getText())) {
          error_msg = edit.getHint().toString();
          break;
        }
        stb.append(edit.getText());
      } else if (cInfo.getView() instanceof TextView) {
        TextView tv = (TextView) cInfo.getView();
        if (cInfo.isShow() && TextUtils.isEmpty(tv.getText())) {
          error_msg = tv.getHint().toString();
          break;
        }
        stb.append(tv.getText());
      }
      stb.append("|");
    }
    if (!TextUtils.isEmpty(error_msg)) {
      SnailPayUtil.showToast(error_msg + "不能为空");
    } else {
      result = stb.toString();
    }
    return result;
  }

  /**
   * Builds both picker views again on every tap. The province list is shown first, and the city
   * list starts with the current citys array. Both lists share this fragment as their item
   * listener, and onItemClick tells them apart by the parent view.
   */
  private void createListView(LayoutInflater inflater, String tag) {
    provinceView = inflater.inflate(ResUtil.getLayoutId("snailpay_select_dialog_activity"), null);
    provinceListView =
        (ListView) provinceView.findViewById(ResUtil.getViewId("snailpay_list_view"));
    int item_id = ResUtil.getLayoutId("snailpay_select_dialog_item");
    provinceListView.setAdapter(new CommonAdapter<String>(_mContext, Arrays.asList(provinces),
        item_id) {
      public void convert(ViewHolder helper, String item, int position) {
        TextView name_tv = (TextView) helper.getView(ResUtil.getViewId("snailpay_text_name"));
        name_tv.setText(item);
      }
    });
    provinceListView.setOnItemClickListener(this);
    TextView tView = (TextView) provinceView.findViewById(ResUtil.getViewId("snailpay_title_text"));
    tView.setText("选择省");
    cityAdapter =
        new CommonAdapter<String>(_mContext, Arrays.asList(citys), item_id) {
          public void convert(ViewHolder helper, String item, int position) {
            TextView name_tv = (TextView) helper.getView(ResUtil.getViewId("snailpay_text_name"));
            name_tv.setText(item);
          }
        };
    cityView = inflater.inflate(ResUtil.getLayoutId("snailpay_select_dialog_activity"), null);
    cityListView = (ListView) cityView.findViewById(ResUtil.getViewId("snailpay_list_view"));
    // The tag carries the info key to onItemClick, which uses it to find the view that receives
    // the chosen text.
    cityListView.setTag(tag);
    cityListView.setAdapter(cityAdapter);
    cityListView.setOnItemClickListener(this);
    tView = (TextView) cityView.findViewById(ResUtil.getViewId("snailpay_title_text"));
    tView.setText("选择市");
    replaceDialogView(provinceView, PAY_LAYOUT_WIDTH_PERCENT, PAY_LAYOUT_HEIGHT_PERCENT);
  }

  /**
   * 替换显示的布局
   */
  private void replaceDialogView(View dialogView, float wPercent, float hPercent) {
    // Dismissing the old dialog first keeps only one picker on screen when switching from the
    // province list to the city list.
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = new MyDialog(_mContext, dialogView, wPercent, hPercent);
    // The picker cannot be closed by an outside touch or the back key; choosing a city is what
    // dismisses it.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.show();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Each snailpay_citys entry holds one province's cities separated by commas, so an entry
    // "A,B,C" gives three cities. When the position has no matching entry, the previous city list
    // stays in place.
    if (parent.equals(provinceListView)) {
      currentPosition = position;
      String[] city_infos = ResUtil.getStringArray("snailpay_citys");
      if (position < city_infos.length) {
        String city_info = city_infos[position];
        citys = city_info.split(",");
        cityAdapter.notifyDataSetChanged(Arrays.asList(citys));
      }
      replaceDialogView(cityView, PAY_LAYOUT_WIDTH_PERCENT, PAY_LAYOUT_HEIGHT_PERCENT);
    } else if (parent.equals(cityListView)) {
      // The key stored in the city list's tag selects the info view, which receives the province
      // and city joined by a comma.
      View info_view = infos.get(cityListView.getTag()).getView();
      if (info_view instanceof TextView) {
        TextView tView = (TextView) info_view;
        bankaddr_city = provinces[currentPosition] + "," + citys[position];
        tView.setText(bankaddr_city);
      }
      dialog.dismiss();
    }
  }

  /**
   * A non-static inner class, so onCreate can read the fragment's screenWidth and screenHeight to
   * size its content from the given percentages.
   */
  public class MyDialog extends Dialog {
    private View view;
    private float widthPercent;
    private float heightPercent;

    public MyDialog(Context context, View view, float widthPercent, float heightPercent) {
      super(context, ResUtil.getResId("snail_pay_dialog_theme", "style"));
      this.view = view;
      this.widthPercent = widthPercent;
      this.heightPercent = heightPercent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The no-title feature is requested before setContentView, because Android rejects window
      // features once content has been set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams((int) (screenWidth * widthPercent),
              (int) (screenHeight * heightPercent));
      setContentView(view, params);
    }
  }
}
