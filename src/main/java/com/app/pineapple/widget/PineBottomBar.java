/*
 * Inflates three buttons into itself as a horizontal row and keeps them in mButtons in the order
 * new, hot and event. The three setters attach click handlers by that position, and checkItem
 * restyles all the buttons in a single pass.
 */
package com.app.pineapple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.pineapple.R;

/**
 * The main screen's bottom bar: 最新, 最热 and 活动, with the checked one drawn in the action bar
 * colour.
 */
public class PineBottomBar extends LinearLayout {

    private Button[] mButtons;

    public PineBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflating with this bar as the parent attaches the buttons directly to it, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_bar, this);
        // The array order fixes the indices used by the setters and by checkItem.
        mButtons = new Button[]{
                (Button) findViewById(R.id.new_button),
                (Button) findViewById(R.id.hot_button),
                (Button) findViewById(R.id.event_button)
        };
    }

    public void setNewButtonListener(View.OnClickListener listener) {
        mButtons[0].setOnClickListener(listener);
    }

    public void setHotButtonListener(View.OnClickListener listener) {
        mButtons[1].setOnClickListener(listener);
    }

    public void setEventButtonListener(View.OnClickListener listener) {
        mButtons[2].setOnClickListener(listener);
    }

    /**
     * Marks the button at index (0 new, 1 hot, 2 event) selected and the others not.
     */
    public void checkItem(int index) {
        // Every button is restyled on each call, so the previous choice is cleared without being
        // tracked. An index outside 0 to 2 leaves all three buttons unselected.
        for (int i = 0; i < mButtons.length; i++) {
            boolean selected = i == index;
            mButtons[i].setSelected(selected);
            mButtons[i].setTextColor(getResources().getColor(selected ? R.color.white : R.color.default_grey));
            mButtons[i].setBackgroundResource(selected ? R.color.default_actionbar : R.color.white);
        }
    }
}
