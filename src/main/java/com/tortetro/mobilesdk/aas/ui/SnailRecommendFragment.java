/*
 * Shows the contacts already picked in ContactCache as a grid of names and lets the user send the
 * recommendation text to all of them by SMS through TeamSmsSender. All wiring happens in
 * onActivityCreated, after onCreateView has inflated the layout the views come from. The friends
 * list is shared by the grid adapter, the item-click handler and the send button, so taking a name
 * off the grid also takes it out of the recipients. Tapping the image loads contacts and, on
 * success, opens SnailSecContactFragment to pick more. When the fragment is destroyed it releases
 * the contact cache and the SMS sender.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortetro.mobilesdk.contact.ContactCache;
import com.tortetro.mobilesdk.contact.SnailQueryContactListener;
import com.tortetro.mobilesdk.contact.TeamSmsSender;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

public class SnailRecommendFragment extends SnailFragment {

    private static final String TAG = "SnailRecommendFragment";

    /**
     * Backs the grid with friends; SimpleAdapter does not watch its list, so it must be told
     * through notifyDataSetChanged whenever friends changes.
     */
    SimpleAdapter adapter;
    private GridView gridView;
    /**
     * Recipients and grid rows at once; each map holds the shown name under the key item_name, and
     * the field is never null once onActivityCreated has run.
     */
    ArrayList<HashMap<String, String>> friends;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        View v = inflater.inflate(getLayoutId("snail_recommend_fragment"), container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // The cache may hold no selection yet; an empty list keeps the adapter and the size check
        // in the send handler working.
        friends = ContactCache.getInstance().getSelectedList();
        if (friends == null) {
            friends = new ArrayList<HashMap<String, String>>();
        }
        View backButton = findViewByName("back_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.onBackPressed();
            }
        });

        // Final so the send handler can read whatever text the view holds at click time, not just
        // the text set here.
        final TextView recommendText = (TextView) findViewByName("text_recommend");
        recommendText.setText(getStringByName("freestore_recommend_text"));
        ImageView imageView = (ImageView) findViewByName("img_secfri");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The load result comes back through the listener; only a successful load moves on
                // to the contact picker, otherwise a toast says the address book could not be
                // read.
                ContactCache.getInstance().loadContacts(mainActivity, new SnailQueryContactListener() {
                    @Override
                    public void result(boolean suc) {
                        if (suc) {
                            mainActivity.showFragment(SnailSecContactFragment.class);
                        } else {
                            //没有取到该信息
                            DeviceInfo2.showToast("无法获取通讯录信息");
                        }
                    }
                });
            }
        });

        View button = findViewByName("btn_send_sms");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no recipients, for example after every name was tapped off the grid,
                // nothing is sent and the user is told no contact is chosen yet.
                if (friends != null && friends.size() > 0) {
                    TeamSmsSender.getInstance().sendToAll(friends, recommendText.getText().toString(), mainActivity);
                } else {
                    DeviceInfo2.showToast("还未选择联系人");
                }
            }
        });

        gridView = (GridView) findViewByName("gridview_friend");
        // Binds the item_name value of each map to the view with id item_name inside each
        // snail_gridview_recommend cell.
        adapter = new SimpleAdapter(mainActivity, friends,
                getLayoutId("snail_gridview_recommend")
                , new String[]{"item_name"}, new int[]{
                getIdResource("item_name")});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position equals the index in friends because the adapter shows that list in
                // order; tapping the second cell removes friends.get(1), and the refresh redraws
                // the remaining names.
                friends.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void setupViews() {
        friends = ContactCache.getInstance().getSelectedList();
        if (friends == null) {
            friends = new ArrayList<HashMap<String, String>>();
        }
        View backButton = findViewByName("back_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.onBackPressed();
            }
        });

        final TextView recommendText = (TextView) findViewByName("text_recommend");
        recommendText.setText(getStringByName("freestore_recommend_text"));
        ImageView imageView = (ImageView) findViewByName("img_secfri");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactCache.getInstance().loadContacts(mainActivity, new SnailQueryContactListener() {
                    @Override
                    public void result(boolean suc) {
                        if (suc) {
                            mainActivity.showFragment(SnailSecContactFragment.class);
                        } else {
                            //没有取到该信息
                            DeviceInfo2.showToast("无法获取通讯录信息");
                        }
                    }
                });
            }
        });

        View button = findViewByName("btn_send_sms");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (friends != null && friends.size() > 0) {
                    TeamSmsSender.getInstance().sendToAll(friends, recommendText.getText().toString(), mainActivity);
                } else {
                    DeviceInfo2.showToast("还未选择联系人");
                }
            }
        });

        gridView = (GridView) findViewByName("gridview_friend");
        adapter = new SimpleAdapter(mainActivity, friends,
                getLayoutId("snail_gridview_recommend")
                , new String[]{"item_name"}, new int[]{
                getIdResource("item_name")});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                friends.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onDestroy() {
        Logger2.d(TAG, "=====onDestroy");
        // Frees the shared contact state when this screen goes away; the SMS sender is released
        // through releaseWhenIdle rather than at once.
        ContactCache.getInstance().releaseInstance();
        TeamSmsSender.getInstance().releaseWhenIdle();
        super.onDestroy();
    }
}
