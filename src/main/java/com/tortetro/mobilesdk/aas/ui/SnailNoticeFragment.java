/*
 * Shows the notice list. After a notice fetch, loadNotices reads rows from JsonTable into
 * noticeData and attaches NoticeAdapter, or shows an empty view. Each notice is one group with one
 * HTML child, and expanding a group collapses the others. The first draw of an expanded unread
 * notice sends a detail request and sets its read flag to "true". Leaving through the back button
 * or the activity's Back key runs onSetup. onSetup fetches an announcement count, stores it in
 * GameConfig, shows the float view and finishes the activity.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.entry.JsonTable;
import com.tortetro.mobilesdk.giftpacks.GiftPackManager;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import java.util.HashMap;

/**
 * 平台公告界面 入口
 *
 * @desp 获取公告列表，并以可展开列表显示公告内容
 */
public class SnailNoticeFragment extends SnailFragment {

    private static final String TAG = "SnailNoticeFragment";

    /**
     * One map per notice, keyed by fields such as sTitle, sContent, cType, dSignTime, read and
     * nAnnouncementId. getGroupView updates the read entry in these maps.
     */
    private HashMap<String, String>[] noticeData;
    ExpandableListView expandList;
    private String DATE;
    private String TITLE;
    private String TYPE;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d("TAG", "SnailNoticeFragment onCreateView");
        return inflater.inflate(DeviceInfo2.getLayoutResId(getActivity(), "snail_notice_fragment"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("TAG", "SnailNoticeFragment onActivityCreated");
        // back_btn is looked up on the activity, not on the fragment view. Pressing it runs
        // onSetup, which finishes the whole host activity instead of popping one screen.
        getActivity().findViewById(DeviceInfo2.getResId(getActivity(), "back_btn", "id")).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                onSetup();
            }
        });
        progressBar = (ProgressBar) findViewByName("progressbar");
        // The result code is ignored; loadNotices decides from JsonTable whether data arrived. The
        // check skips loading when the callback arrives after the fragment is detached or while
        // the activity is finishing.
        GameSdkServerUtil.getNoticeList(new SnailOrdinaryListener() {

            @Override
            public final void result(int code) {
                if (getActivity() != null && !mainActivity.isFinishing()) {
                    loadNotices();
                }
            }
        });
    }

    @Override
    protected final void onSetup() {
        super.onSetup();
        GameSdkServerUtil.getAnnouncementNum(new SnailOrdinaryListener() {

            @Override
            public final void result(int code) {
                // The count result is kept in GameConfig. The float view is shown on mainActivity
                // before it is finished.
                GameConfig.getInstance().setResultCode(code);
                SnailCommplatform.getInstance().showFloatView(mainActivity, true);
                mainActivity.finish();
            }
        });
    }

    /**
     * 加载并显示公告内容
     */
    private void loadNotices() {
        // hasData is the only success test; otherwise notice_empty_layout is shown. Both branches
        // hide the progress bar.
        if (JsonTable.getInstance().hasData()) {
            noticeData = JsonTable.getInstance().getRows();
            expandList = (ExpandableListView) findViewByName("snail_expand_list");
            progressBar.setVisibility(ProgressBar.GONE);
            expandList.setVisibility(View.VISIBLE);
            NoticeAdapter adapter = new NoticeAdapter();
            expandList.setAdapter(adapter);
            // Null removes the default group arrow; getGroupView sets its own indicator image
            // instead.
            expandList.setGroupIndicator(null);
            expandList.setOnGroupExpandListener(new NoticeExpandListener(adapter));

        } else {
            View loadFailView = findViewByName("notice_empty_layout");
            progressBar.setVisibility(ProgressBar.GONE);
            loadFailView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 公告列表展示的适配器类
     *
     * @desp 实现扩展列表的展示，及对部分文字进行链接展示
     */
    final class NoticeAdapter extends BaseExpandableListAdapter {

        final class GroupViewHolder {
            TextView readView;
            TextView typeView;
            TextView titleView;
            TextView dateView;
            ImageView indicatorView;

        }

        final class ChildViewHolder {
            TextView contentView;
            TextView authorView;
            TextView dateView;

        }

        /**
         * getChild and getGroup return null; both view builders read noticeData directly by
         * groupPosition.
         */
        @Override
        public final Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public final long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Each group has exactly one child, so childPosition is ignored and the text comes from
         * noticeData[groupPosition].
         */
        @Override
        public final View getChildView(final int groupPosition, int childPosition,
                                       boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(DeviceInfo2.getLayoutResId(getActivity(), "snail_notice_expandchild_item"), null);
                // Landscape gets wider side padding (66 and 48 dp) than portrait (26 and 10 dp).
                // Padding is set only when a view is inflated, so recycled views keep what they
                // had.
                if (GameConfig.getInstance().isLandscape()) {
                    convertView.setPadding(dipToPx(66), dipToPx(10), dipToPx(48), dipToPx(10));
                } else {
                    convertView.setPadding(dipToPx(26), dipToPx(10), dipToPx(10), dipToPx(10));
                }
                holder = new ChildViewHolder();
                holder.contentView = (TextView) findChildViewByName(convertView, "notice_text");
                holder.authorView = (TextView) findChildViewByName(convertView, "auther");
                holder.dateView = (TextView) findChildViewByName(convertView, "date");

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            String content = noticeData[groupPosition].get("sContent");


            // With a nonzero autolink mask, setText also runs Linkify over the text.
            // LinkMovementMethod is what lets the clickable spans receive taps.
            holder.contentView.setAutoLinkMask(Linkify.ALL);
            holder.contentView.setText(buildLinkedText(content));
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.authorView.setText(noticeData[groupPosition].get("sSignature"));
            holder.dateView.setText(noticeData[groupPosition].get("dSignTime"));

            return convertView;
        }

        /**
         * 将内容中的链接替换为可点击的span，点击后打开对应链接
         */
        private CharSequence buildLinkedText(String content) {
            // Html.fromHtml turns anchor tags into URLSpan objects. The loop lays a ClickableSpan
            // over each, and its tap passes the URL to GiftPackManager.openJumpUrl on
            // mainActivity.
            Spanned htmlContent = Html.fromHtml(content);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(htmlContent);

            URLSpan[] urls = spanBuilder.getSpans(0, htmlContent.length(), URLSpan.class);
            for (final URLSpan urlSpan : urls) {
                int start = spanBuilder.getSpanStart(urlSpan);
                int end = spanBuilder.getSpanEnd(urlSpan);
                int flag = spanBuilder.getSpanFlags(urlSpan);

                ClickableSpan clickable = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        GiftPackManager.getInstance().openJumpUrl(mainActivity, urlSpan.getURL(), false);
                    }
                };

                // The original URLSpan stays in place. The new span copies its start, end and
                // flags, so a link over characters 5 to 12 gets a clickable span over 5 to 12.
                spanBuilder.setSpan(clickable, start, end, flag);
            }

            return spanBuilder;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // One child per notice, holding its full content, signature and sign time.
            return 1;
        }

        @Override
        public final Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public final int getGroupCount() {
            // noticeData is set by loadNotices just before this adapter is created, only in its
            // hasData branch.
            return noticeData.length;
        }

        @Override
        public final long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public final void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public final void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @SuppressLint("NewApi")
        @Override
        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                       ViewGroup parent) {

            GroupViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(DeviceInfo2.getLayoutResId(getActivity(), "snail_notice_expandmain_item"), null);
                convertView.setPadding(0, dipToPx(15), 0, dipToPx(15));

                holder = new GroupViewHolder();
                holder.readView = (TextView) findChildViewByName(convertView, "readed");
                holder.typeView = (TextView) findChildViewByName(convertView, "type");
                holder.titleView = (TextView) findChildViewByName(convertView, "title");
                holder.dateView = (TextView) findChildViewByName(convertView, "date");
                holder.indicatorView = (ImageView) findChildViewByName(convertView, "indicator");

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Read marking happens while drawing, so it fires the first time an expanded group is
            // rendered. Setting read to "true" stops a second detail request on later redraws.
            if (isExpanded) {
                holder.indicatorView.setBackgroundResource(getResourceId("snail_expandindicator_expand"));
                Logger.d("SnailNoticeFragment", "currnt" + groupPosition + " is " + noticeData[groupPosition].get("read"));
                // Every row needs a read entry. Here only "false", in any case, counts as unread.
                if (noticeData[groupPosition].get("read").equalsIgnoreCase("false")) { // 去设置阅读
                    GameSdkServerUtil.getAnnouncementDetail(noticeData[groupPosition].get("nAnnouncementId"));
                    // This is updated before the badge colour is chosen below. So a notice
                    // expanded for the first time already gets the grey #c6c6c6 badge in this same
                    // draw.
                    noticeData[groupPosition].put("read", "true");
                }
            } else {
                holder.indicatorView.setBackgroundResource(getResourceId("snail_expandindicator_normal"));
            }

            // cType must parse as an integer, or parseInt throws. Values 1, 2 and 3 get their own
            // label and colour; any other number gets grey and 其他.
            int type = Integer.parseInt(noticeData[groupPosition].get("cType"));
            String typeName = "";
            int colorRes = 0;
            switch (type) {
                case 1:
                    colorRes = Color.parseColor("#fc5353");
                    typeName = "公告";
                    break;
                case 2:
                    colorRes = Color.parseColor("#6059ee");
                    typeName = "活动";
                    break;
                case 3:
                    colorRes = Color.parseColor("#0ca9dd");
                    typeName = "资讯";
                    break;
                default:
                    colorRes = Color.GRAY;
                    typeName = "其他";
                    break;
            }
            int readColor;
            // For the badge colour, only "true" in any case counts as read; any other value gets
            // #ff8c10.
            if (noticeData[groupPosition].get("read").equalsIgnoreCase("true")) {
                readColor = Color.parseColor("#c6c6c6");
            } else {
                readColor = Color.parseColor("#ff8c10");
            }
            PaintDrawable shape = new PaintDrawable(readColor);
            // A 90 px radius rounds the corners fully for a badge up to 180 px across.
            shape.setCornerRadius(90);

            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable. This branch is why NewApi is suppressed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.readView.setBackgroundDrawable(shape);
            } else {
                holder.readView.setBackground(shape);
            }

            holder.typeView.setTextColor(colorRes);
            holder.typeView.setText(typeName);

            holder.dateView.setText(noticeData[groupPosition].get("dSignTime"));
            holder.titleView.setText(noticeData[groupPosition].get("sTitle"));
            return convertView;
        }

        @Override
        public final boolean hasStableIds() {
            return false;
        }

        @Override
        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * 展开一个分组时收起其他分组
     */
    private final class NoticeExpandListener implements ExpandableListView.OnGroupExpandListener {

        private final NoticeAdapter adapter;

        private NoticeExpandListener(NoticeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onGroupExpand(int groupPosition) {
            // Collapses every group except the one just expanded, leaving one notice open. For
            // example, with 4 groups, expanding group 2 collapses 0, 1 and 3.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (i != groupPosition) {
                    expandList.collapseGroup(i);
                }
            }
        }
    }

}
