// Small stand-in for com.goodiebag.horizontalpicker.HorizontalPicker (HorizontalPicker library), which no registry
// serves. A horizontal row of items; tapping an item selects it, and the selected index can be read back.
package com.goodiebag.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class HorizontalPicker extends LinearLayout {

    public interface PickerItem {
        String getText();
    }

    public static class TextItem implements PickerItem {
        private final String text;

        public TextItem(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    private int selectedIndex = -1;

    public HorizontalPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItems(List<? extends PickerItem> items, int selectedIndex) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i).getText());
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> select(index));
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setSelected(i == index);
            item.setTextColor(i == index ? Color.BLACK : Color.GRAY);
        }
    }
}
