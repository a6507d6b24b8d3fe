/*
 * Shows one question of the user centre from the static workParams, which must be set before this
 * fragment's view is created. Content and state are read only once, in onCreateView.
 */
package com.snail.billing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.ResUtil;

/** One question of the user centre: its text and whether it is finished. */
public class WorkMoreFragment extends BillingFragment {

	/** Set by the list before it opens this screen. */
	public static class WorkParams {
		public String id;
		public String content;
		public boolean isFinish;
	}

	/**
	 * Static, so every instance shows whatever question was set last, not one of its own.
	 */
	public static WorkParams workParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container, "cyrorel_work_more_activity", "提问详情");
		((TextView) view.findViewById(ResUtil.getViewId("cyrorel_work_more_text_content"))).setText(workParams.content);
		((TextView) view.findViewById(ResUtil.getViewId("cyrorel_work_more_text_state"))).setText(workParams.isFinish ? "已处理" : "处理中");
		return view;
	}
}
