/*
 * Turns the four compound drawables of an edit field into tap targets. On a finger release it
 * tests the drawables in the order left, right, top, bottom against a strip along that edge,
 * reports the first hit to the registered listener and consumes the event. Every other touch goes
 * to the normal EditText handling.
 */
package com.obladex.App;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText whose compound drawables are buttons: a tap released on one of them calls the
 * DrawableClickListener with its position.
 */
public class SearchEditText extends AppCompatEditText {

    /**
     * Stays null until setDrawableClickListener runs, and while it is null releases are never
     * checked against the drawables.
     */
    private DrawableClickListener clickListener;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Drawable[] drawables = getCompoundDrawables();
            Drawable left = drawables[0];
            Drawable top = drawables[1];
            Drawable right = drawables[2];
            Drawable bottom = drawables[3];
            // a little extra room around the icon so it is easy to hit
            int fuzz = 20;

            if (left != null) {
                Rect bounds = left.getBounds();
                // Only x is tested, so a release anywhere down the left strip counts. Example:
                // padding 16 and icon width 24 give a hit when x ≤ 16 + 24 + 20 = 60, and fuzz is
                // raw pixels, not dp.
                if (x >= 0 && x <= getPaddingLeft() + bounds.width() + fuzz) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                    return true;
                }
            }
            if (right != null) {
                Rect bounds = right.getBounds();
                // Mirrors the left test but measures from the right edge, so width 500, padding 16
                // and icon 24 give a hit when x ≥ 440.
                if (x >= getWidth() - getPaddingRight() - bounds.width() - fuzz && x <= getWidth()) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                    return true;
                }
            }
            if (top != null) {
                Rect bounds = top.getBounds();
                if (y >= 0 && y <= getPaddingTop() + bounds.height() + fuzz) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                    return true;
                }
            }
            if (bottom != null) {
                Rect bounds = bottom.getBounds();
                if (y >= getHeight() - getPaddingBottom() - bounds.height() - fuzz && y <= getHeight()) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                    return true;
                }
            }
        }
        // Presses, moves and unclaimed releases arrive here, so typing and cursor placement keep
        // working.
        return super.onTouchEvent(event);
    }
}
