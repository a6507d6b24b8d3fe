/*
 * Lays out one equal-width text item per sub-platform in a row and tracks which one is chosen.
 * setAdapter rebuilds the items and marks the starting choice. A click marks that item selected,
 * recolours the texts and then reports the index to the listener from setOnGridItemClickListener.
 * getSubPlatform returns the item at the index kept in selectedPos.
 */
package com.snail.pay.v;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.pay.entry.Platform;
import com.snail.pay.listener.OnGridViewClickListener;
import com.snail.sdk.core.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of sub-platforms (card types): one child per sub-platform, its background the drawable
 * named by getNormalImage(); the chosen one is selected.
 */
public class CardTypeGridView extends LinearLayout implements View.OnClickListener {

    private List<Platform> subPlatforms = new ArrayList<Platform>();

    private int selectedPos;

    private OnGridViewClickListener listener;

    public CardTypeGridView(Context context) {
        super(context);
    }

    public CardTypeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Context context, int selectedPos, List<Platform> subPlatforms) {
        this.subPlatforms = subPlatforms;
        // A start index past the end falls back to the first item; 5 with three sub-platforms
        // gives 0.
        this.selectedPos = selectedPos < subPlatforms.size() ? selectedPos : 0;
        removeAllViews();
        for (int i = 0; i < subPlatforms.size(); i++) {
            TextView item = new TextView(context);
            item.setText(subPlatforms.get(i).getName());
            item.setGravity(Gravity.CENTER);
            item.setPadding(16, 16, 16, 16);
            item.setTextColor(Color.BLACK);
            // The drawable is applied only when the id is positive; otherwise the item keeps its
            // default background.
            int background = ResUtil.getDrawableId(subPlatforms.get(i).getNormalImage());
            if (background > 0) {
                item.setBackgroundResource(background);
            }
            // The tag carries the item's index, which onClick reads back as an Integer.
            item.setTag(i);
            item.setOnClickListener(this);
            // Width 0 with weight 1 gives every item an equal share of the row.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(this.selectedPos);
    }

    public void setOnGridItemClickListener(OnGridViewClickListener l) {
        listener = l;
    }

    /** The chosen sub-platform, null when there is none. */
    public Platform getSubPlatform() {
        // Returns null for an empty list, since selectedPos is then 0.
        return selectedPos < subPlatforms.size() ? subPlatforms.get(selectedPos) : null;
    }

    /**
     * Selection is shown in two ways: through the selected state, which a state-list background
     * can react to, and through the text colour.
     */
    private void select(int position) {
        selectedPos = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            ((TextView) getChildAt(i)).setTextColor(i == position ? 0xffff363f : Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs after the selection has changed, so getSubPlatform already returns the
        // clicked item inside it.
        int position = (Integer) v.getTag();
        select(position);
        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }
}
