/*
 * Shows a bank picker split into credit-card and debit-card tabs, then starts an order for the
 * bank the user taps. The bank lists are fetched once through BanksSession and kept in jsonBanks.
 * Until they arrive, the list area and the tabs stay hidden. The tab click handler swaps which
 * list the adapter reads, and the item click handler writes the bank code into the shared payment
 * parameters before building the order. Only one tab is active at a time, tracked by selectTag.
 */
package com.snail.pay.fragment.common;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.pay.entry.Banks;
import com.snail.pay.entry.Banks.Bank;
import com.snail.pay.entry.Order;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.session.BanksSession;
import com.snail.pay.session.order.PayOneSession;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseBankFragment extends PayBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * These tags are set on the two tab views and read back in onClick, so the clicked view's tag
     * becomes selectTag.
     */
    private static final String CREDIT_TAG = "credit";
    private static final String DEBIT_TAG  = "debit";

    private View                layout;
    private View                tab_layout;
    private View                credit_layout;
    private ImageView           credit_image;
    private TextView            credit_name;
    private View                debit_layout;
    private ImageView           debit_image;
    private TextView            debit_name;
    private TextView            text_ic;
    private ListView            listView;

    /**
     * Always the list currently on screen: the adapter and onItemClick both read this field, so
     * changing it and notifying the adapter changes the list.
     */
    private List<Bank>          data       = new ArrayList<Bank>();
    private MyAdapter           adapter;

    /**
     * Starts on the credit tab, which matches the credit list loaded first in requestBanks.
     */
    private String              selectTag  = CREDIT_TAG;

    /**
     * Holds both bank lists after the first successful request, so later calls can reuse them
     * without fetching again.
     */
    private Banks          jsonBanks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_choose_bank_activity"), container, false);
        view.requestFocus();

        initTitle(view, "选择银行");

        text_ic = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_title"));
        text_ic.setText("常用银行");

        // Both the content and the tabs start hidden and are only shown by updateViewPayState, so
        // the tabs can't be clicked before jsonBanks and adapter exist.
        layout = view.findViewById(ResUtil.getViewId("snailpay_choose_bank_layout"));
        layout.setVisibility(View.GONE);

        tab_layout = view.findViewById(ResUtil.getViewId("snailpay_tab_layout"));
        tab_layout.setVisibility(View.GONE);

        credit_layout = view.findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_layout_%s", CREDIT_TAG)));
        credit_name = (TextView) view.findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_%s_name",
                CREDIT_TAG)));
        credit_image = (ImageView) view.findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_%s_image",
                CREDIT_TAG)));
        credit_name.setText("信用卡");
        credit_layout.setTag(CREDIT_TAG);
        credit_layout.setOnClickListener(this);

        debit_layout = view.findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_layout_%s", DEBIT_TAG)));
        debit_name = (TextView) view.findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_%s_name",
                DEBIT_TAG)));
        debit_image = (ImageView) view.findViewById(ResUtil.getViewId(String.format("snailpay_tab_tabs_%s_image",
                DEBIT_TAG)));
        debit_name.setText("储蓄卡");
        debit_layout.setTag(DEBIT_TAG);
        debit_layout.setOnClickListener(this);

        listView = (ListView) view.findViewById(ResUtil.getViewId("snailpay_list_view"));
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks the initial tab before the request starts, so the highlight is correct once the
        // tabs appear.
        setTagView();

        requestBanks();
    }

    private void requestBanks() {
        // With the lists already held, only the adapter and visibility need to be set up again;
        // otherwise they are fetched first.
        if (jsonBanks == null) {
            getPayService().getRequest(_mContext, new BanksSession(new OnFinishListener<Banks>() {

                @Override
                public void notifyUIRefresh(Banks entry) {
                    jsonBanks = entry;
                    // The credit list is shown first, whatever tab selectTag names at this point.
                    data = entry.getCredit_banks();
                    updateViewPayState();
                }

                @Override
                public void notifyShowError(String message) {
                    // On failure the views stay hidden, so the user sees only the alert.
                    AlertUtil.show(_mContext, message);
                }
            }));
        } else {
            updateViewPayState();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag stored on each tab view decides which list is shown. onClick relies on jsonBanks
        // and adapter already being set, which the hidden tabs guarantee.
        if (v.equals(credit_layout) || v.equals(debit_layout)) {

            selectTag = v.getTag().toString();
            setTagView();

            if (selectTag.equals(CREDIT_TAG)) {
                data = jsonBanks.getCredit_banks();
            } else if (selectTag.equals(DEBIT_TAG)) {
                data = jsonBanks.getDebit_banks();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new adapter each time it is called; the adapter reads the data field directly, so
     * no list is passed in.
     */
    private void updateViewPayState() {
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        layout.setVisibility(View.VISIBLE);
        tab_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets both tabs to plain black text with no indicator and makes them clickable, then
     * highlights the one selectTag names. The selected tab is made non-clickable, so tapping it
     * again does nothing.
     */
    private void setTagView() {

        credit_name.setTextColor(Color.BLACK);
        credit_image.setVisibility(View.GONE);
        credit_layout.setClickable(true);

        debit_name.setTextColor(Color.BLACK);
        debit_image.setVisibility(View.GONE);
        debit_layout.setClickable(true);

        TextView text = null;
        ImageView image = null;

        // selectTag is only ever one of the two tags, so one branch always runs and text and image
        // are set below.
        if (selectTag.equals(CREDIT_TAG)) {
            text = credit_name;
            image = credit_image;
            credit_layout.setClickable(false);
        } else if (selectTag.equals(DEBIT_TAG)) {
            text = debit_name;
            image = debit_image;
            debit_layout.setClickable(false);
        }

        text.setTextColor(0xFFFF363F);
        image.setVisibility(View.VISIBLE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the bank from data, not from the adapter, because the adapter's getItem always
        // returns null.
        Bank bank = data.get(position);
        if (bank != null) {
            // The stored code is the bank code plus a card-type suffix, for example bank code "X"
            // on the credit tab gives "X_C" and on the debit tab "X_D".
            DataCache.getInstance().paymentParams.backcd = bank.getBankcd() + (selectTag == "credit" ? "_C" : "_D");
            buildOrder(new PayOneSession(new OnFinishListener<Order>() {

                @Override
                public void notifyUIRefresh(Order entry) {
                    // A response code other than "1" counts as a failure and only shows the server
                    // message; only "1" goes on to finishOrder.
                    if (!"1".equals(entry.getCode())) {
                        AlertUtil.show(_mContext, entry.getMessage());
                    }else{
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

    /**
     * Adapter over the outer data field; its count follows whatever list is currently assigned
     * there.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(_mContext, ResUtil.getLayoutId("snailpay_pay_choose_bank_item"), null);
            ImageView imageView = (ImageView) view.findViewById(ResUtil.getViewId("snailpay_text_item_image"));
            TextView textView = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_item_name"));
            int resId = ResUtil.getDrawableId(data.get(position).getImageName());
            imageView.setImageResource(resId);
            textView.setText(data.get(position).getName());
            return view;
        }

    }
}
