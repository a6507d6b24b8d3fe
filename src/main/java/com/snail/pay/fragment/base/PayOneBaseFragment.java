/*
 * Drives the fixed-amount payment screen, where the user either picks a card face value from a
 * grid or types a custom count that is priced with the one-unit card. The grid and the amount
 * field are mutually exclusive, switched by isCustomMode: focusing the field clears the grid
 * selection, and focusing a grid item empties the field. The price label is re-rendered from its
 * hint template on every change, and the pay button validates the choice, stores it in DataCache
 * and then opens a bank or phone fragment or runs a captcha-guarded order. The tabs appear only
 * for the two platform ids held in the tabs map, and switching a tab changes platformId and
 * reloads the cards.
 */
package com.snail.pay.fragment.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.snail.pay.entry.Cards;
import com.snail.pay.entry.Order;
import com.snail.pay.entry.Tabs;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.common.ChooseBankFragment;
import com.snail.pay.fragment.common.PayPhoneFragment;
import com.snail.pay.listener.OnGridViewFocuslistener;
import com.snail.pay.session.order.PayOneSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CaptchaDialog;
import com.snail.pay.v.CardGridView;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayOneBaseFragment extends PayBaseFragment implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, OnGridViewFocuslistener {

    private static String TAG = "SNAILSDK_PayOneBaseFragment";

    protected View view;

    protected CardGridView gridView;

    protected View buttonPay;

    protected TextView textPrice;

    protected View custom_layout;

    protected EditText customMoney;

    // 快捷支付选中面额
    protected int num = 1;

    // 快捷支付选中值
    protected int cardsPosition = -1;

    /**
     * Set when the amount field gains focus, so onItemFocus only asks the input method to hide
     * when the keyboard was brought up this way.
     */
    protected boolean isKeyboardShowing;

    /**
     * True while the typed amount drives price and order, false while the selected grid card does.
     */
    protected boolean isCustomMode = false;

    /**
     * A LinkedHashMap keeps insertion order, so the tabs are laid out and iterated as quick, then
     * phone; each entry pairs a tag with the platform id that tab switches to.
     */
    protected final Map<String, Tabs> tabs = new LinkedHashMap<String, Tabs>() {
        private static final long serialVersionUID = 1L;

        {
            put("quick", new Tabs("quick", "快捷支付", 229));
            put("phone", new Tabs("phone", "电话支付", 304));
        }
    };

    /**
     * Tag of the tab that is highlighted when the view is built; it must be a key of tabs.
     */
    protected String selectTag = "quick";

    protected View tab_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_one_activity"), container, false);

        initTitle(view, platformName);

        initFloatBottom(view);

        LogUtil.i(TAG, platformName);

        custom_layout = view.findViewById(ResUtil.getViewId("snailpay_custom_layout"));
        customMoney = (EditText) view.findViewById(ResUtil.getViewId("snailpay_one_edit_amount"));
        // Caps the typed count at five characters, so the largest amount that can be entered is
        // 99999.
        customMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        Spanned tips = Html.fromHtml(no_limit_money_tip);
        // A null limit means the platform has no limit, and the plain hint stays; otherwise the
        // limit is formatted into the limit hint.
        String limit = getPlatformLimit(platformId);
        if (limit != null) {
            tips = Html.fromHtml(String.format(limit_money_tip, limit));
        }
        customMoney.setHint(tips);
        customMoney.setOnFocusChangeListener(this);
        customMoney.addTextChangedListener(this);

        gridView = (CardGridView) view.findViewById(ResUtil.getViewId("snailpay_grid_view"));
        tab_layout = view.findViewById(ResUtil.getViewId("snailpay_tab_layout"));
        // The tab strip is set up only when the screen opened on one of the two tab platforms;
        // each tab view is tagged with its key so onClick can tell which tab was tapped.
        if (platformId == 229 || platformId == 304) {
            for (String key : tabs.keySet()) {
                View tabs_layout = view
                        .findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_layout_%s", key)));
                tabs_layout.setTag(key);
                tabs_layout.setVisibility(View.VISIBLE);
                tabs_layout.setOnClickListener(this);
                View image = view.findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_%s_image", key)));
                image.setVisibility(View.GONE);
                TextView tab_name = (TextView) view.findViewById(ResUtil.getViewId(String.format(
                        "snailpay_tab_tabs_%s_name", key)));
                tab_name.setText(tabs.get(key).getName());
                tab_name.setTextColor(Color.BLACK);
                tabs.get(key).setView(tabs_layout);
            }
            // Applies the highlight and may replace platformId with the selected tab's id before
            // the first card request in onActivityCreated.
            setTabView(selectTag);
        }

        buttonPay = view.findViewById(ResUtil.getViewId("snailpay_pay_button"));
        textPrice = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_price"));

        // The hint holds a format template, so the label starts at 0.00 and changeTextPrice fills
        // the same template later.
        textPrice.setText(Html.fromHtml(String.format(textPrice.getHint().toString(), "0.00")));

        return view;
    }

    /**
     * Highlights the named tab and resets the others, then takes that tab's platform id and
     * rebuilds the amount hint for its limit; an unknown tag changes nothing.
     */
    private void setTabView(String selectTab) {
        if (tabs.containsKey(selectTab)) {
            for (String key : tabs.keySet()) {
                TextView tab_name = (TextView) tabs.get(key).getView()
                        .findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_%s_name", key)));
                View tab_image = tabs.get(key).getView()
                        .findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_%s_image", key)));
                if (key.equals(selectTab)) {
                    tab_name.setTextColor(0xffff363f);
                    tab_image.setVisibility(View.VISIBLE);
                } else {
                    tab_name.setTextColor(Color.BLACK);
                    tab_image.setVisibility(View.GONE);
                }
            }
            platformId = tabs.get(selectTab).getPlatformId();
            Spanned tips = Html.fromHtml(no_limit_money_tip);
            String limit = getPlatformLimit(platformId);
            if (limit != null) {
                tips = Html.fromHtml(String.format(limit_money_tip, limit));
            }
            customMoney.setHint(tips);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the card list for the current platformId; notifyCardGridViewRefresh runs when the
        // list arrives.
        requestPayCards(platformId);
        if (isCustomMode) {
            // Custom mode is held on the instance, so when it is already set, focus returns to the
            // field and onFocusChange clears the grid again.
            customMoney.requestFocus();
        }
    }

    @Override
    public void notifyCardGridViewRefresh() {
        // With an empty card list the grid keeps its previous adapter.
        if (payCards.getCards().size() > 0) {
            gridView.setAdapter(_mContext, cardsPosition, isCustomMode, payCards.getCards(), this);
        }
        // Without a one-unit card a custom amount cannot be priced, so the field is hidden; with
        // one it shows again.
        custom_layout.setVisibility(payCards.getOneCard() == null ? View.GONE : View.VISIBLE);

        // The pay button gets its listener only once cards have arrived, so it does nothing before
        // the first refresh.
        buttonPay.setOnClickListener(this);
    }

    /**
     * Prices num units of the selected card, falling back to the one-unit card in custom mode or
     * when nothing is selected; with neither card the label keeps its previous text.
     */
    private void changeTextPrice() {
        Cards.Card card = gridView.getCard();
        if (card == null || isCustomMode) {
            card = payCards.getOneCard();
        }
        if (card != null) {
            String price = String.format(textPrice.getHint().toString(), getChargePrice(card, num));
            textPrice.setText(Html.fromHtml(price));
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Uses the amount field's window token, so it hides the keyboard that this field opened.
        InputMethodManager imm = (InputMethodManager) _mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(customMoney.getWindowToken(), 0);
        isKeyboardShowing = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text that does not parse as an integer, including an empty field, leaves num at 0,
        // so the label shows the price for zero units.
        if (isCustomMode) {
            num = 0;
            try {
                num = Integer.parseInt(s.toString());
            } catch (Exception e) {
            }
            changeTextPrice();
            CharSequence text = customMoney.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                // Moves the cursor to the end of the text after each change, including after the
                // setText call in onFocusChange.
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.equals(customMoney) && hasFocus) {
            gridView.clearAllSelected();
            isKeyboardShowing = true;
            // isCustomMode has to be set before the setText below, so that the re-set text passes
            // the check in onTextChanged and the price is recomputed from the typed value.
            isCustomMode = true;
            customMoney.setText(customMoney.getText());
        }
    }

    @Override
    public void onClick(View v) {
        // The tab views are the only FrameLayouts wired to this listener; their tag, set in
        // onCreateView, names the tab.
        if (v instanceof FrameLayout) {
            selectTag = v.getTag().toString();
            // The new platform's cards differ, so the old grid position is dropped before the
            // cards are reloaded.
            cardsPosition = -1;
            setTabView(selectTag);
            requestPayCards(platformId);
        } else if (v.equals(buttonPay)) {
            requestSubmitOrder();
        }
    }

    /**
     * 构建订单前后的处理
     */
    protected void requestSubmitOrder() {
        // Custom mode prices with the one-unit card and the typed count; grid mode uses the
        // selected card with num left at the 1 set by onItemFocus.
        Cards.Card card = payCards.getOneCard();
        if (!isCustomMode) {
            card = gridView.getCard();
        } else {
            try {
                num = Integer.valueOf(customMoney.getText().toString().trim());
            } catch (Exception e) {
                num = 0;
            }
        }
        // A missing card or a count of zero or less, such as an empty or non-numeric field, stops
        // here with an alert.
        if (card == null || num <= 0) {
            AlertUtil.show(_mContext, "充值金额必须大于1");
        } else {
            DataCache cache = DataCache.getInstance();

            cache.paymentParams.card = card;
            cache.paymentParams.amount = num;
            cache.paymentParams.productName = cache.paymentParams.card.getCardName();
            // A one-unit card names the product by the typed amount instead of the card name.
            if (cache.paymentParams.card.getMoney() == 1) {
                cache.paymentParams.productName = String.format("免商店  %s 元", cache.paymentParams.amount);
            }
            // Rejects totals below the minimum charge, e.g. a card of money 10 bought once with
            // leastCharge 50 gives 10 < 50, so the alert asks for at least 50.
            if (cache.paymentParams.card.getMoney() * cache.paymentParams.amount < cache.importParams.leastCharge) {
                String message = String.format("您至少要选择充值  %s %s", cache.importParams.leastCharge,
                        cache.paymentParams.card.getCurrencyName());
                LogUtil.i(TAG, message);
                AlertUtil.show(_mContext, message);
            } else {
                // A non-null message means the count breaks the platform's limit.
                String message = checkPlatformLimit(platformId, num);
                if (message != null) {
                    AlertUtil.show(_mContext, message);
                } else if (platformId == 229 || platformId == 304) {
                    // Stores the selected tab's id for the next fragment, which collects the bank
                    // or phone details.
                    DataCache.getInstance().paymentParams.platformId = tabs.get(selectTag).getPlatformId();
                    if (platformId == 229) {
                        startFragment(new ChooseBankFragment());
                    } else {
                        startFragment(new PayPhoneFragment());
                    }
                } else {
                    // Other platforms go straight to a captcha (type 0); its values are stored
                    // before the PayOneSession order is built.
                    showCaptchaDialog(_mContext, 0, new CaptchaDialog.OnDialogCallbackListener() {

                        @Override
                        public void onCaptchaCallback(int code, String captchaValue, String random) {
                            DataCache.getInstance().paymentParams.captchaValue = captchaValue;
                            DataCache.getInstance().paymentParams.random = random;
                            PayOneBaseFragment.this.buildOrder(new PayOneSession(new OnFinishListener<Order>() {

                                @Override
                                public void notifyUIRefresh(Order entry) {
                                    // Only code "1" counts as success; any other code shows the
                                    // server's message.
                                    if ("1".equals(entry.getCode())) {
                                        finishOrder(entry);
                                    } else {
                                        AlertUtil.show(_mContext, entry.getMessage());
                                    }
                                }

                                @Override
                                public void notifyShowError(String message) {
                                    AlertUtil.show(_mContext, message);
                                }
                            }));

                        }

                    });
                }
            }
        }
    }

    @Override
    public void onItemFocus(int position) {
        cardsPosition = position;
        // Leaving custom mode before clearing the field stops onTextChanged from reacting to the
        // empty text, so num stays at 1.
        isCustomMode = false;
        num = 1;
        customMoney.setText("");
        if (isKeyboardShowing) {
            hideKeyboard();
        }
        changeTextPrice();
    }

    @Override
    public void onItemClick(int position) {
    }

}
