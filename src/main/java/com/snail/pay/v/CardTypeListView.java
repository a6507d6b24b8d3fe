/*
 * Shows the same card-type items as CardTypeGridView, stacked vertically instead of in a row. Both
 * constructors reach the one that sets the orientation after the parent constructor has run.
 */
package com.snail.pay.v;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The card types as a list (store build); a CardTypeGridView laid out top to bottom.
 */
public class CardTypeListView extends CardTypeGridView {

    public CardTypeListView(Context context) {
        this(context, null);
    }

    public CardTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
