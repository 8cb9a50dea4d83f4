/*
 * Draws a horizontal step indicator from the labels and colours stored by the chainable setters.
 * The setters only store values, and drawView() then asks for a new layout and a redraw. Measuring
 * fixes the height at 46 dp and takes the width from the parent. Drawing splits that width into
 * one equal slot per label, with step 0 at the right edge.
 */
package com.obladex.App;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of steps: a bar with one dot per label, the part up to the completed position drawn in
 * the progress colour, and the labels under the dots. Configured with the fluent setters and
 * shown by drawView().
 */
public class StepsView extends View {

    /**
     * Never null, because setLabels swaps null for an empty array, and an empty array draws
     * nothing.
     */
    private String[] labels = new String[0];
    private int barColorIndicator = Color.LTGRAY;
    private int progressColorIndicator = Color.BLUE;
    private int labelColorIndicator = Color.DKGRAY;
    /**
     * May be out of range, since onDraw clamps it to 0..labels.length - 1 before using it.
     */
    private int completedPosition = 0;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepsView(Context context) {
        super(context);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StepsView setLabels(String[] labels) {
        this.labels = labels == null ? new String[0] : labels;
        return this;
    }

    public StepsView setBarColorIndicator(int color) {
        this.barColorIndicator = color;
        return this;
    }

    public StepsView setProgressColorIndicator(int color) {
        this.progressColorIndicator = color;
        return this;
    }

    public StepsView setLabelColorIndicator(int color) {
        this.labelColorIndicator = color;
        return this;
    }

    public StepsView setCompletedPosition(int position) {
        this.completedPosition = position;
        return this;
    }

    public void drawView() {
        requestLayout();
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 16 + 10 + 12 + 8 = 46 dp, which is 92 px at density 2. resolveSize keeps this value
        // unless the parent's spec forces another size.
        int height = (int) (dp(16) + dp(10) + dp(12) + dp(8));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = labels.length;
        if (count == 0) {
            return;
        }
        // the steps run right to left, like the Persian labels
        float radius = dp(6);
        float cy = dp(4) + radius;
        float slot = (float) getWidth() / count;
        // Example: completedPosition 5 with three labels becomes 2 and fills every dot, while -1
        // becomes 0.
        int completed = Math.max(0, Math.min(completedPosition, count - 1));

        barPaint.setStrokeWidth(dp(3));
        labelPaint.setTextSize(dp(10));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(labelColorIndicator);

        for (int i = 0; i < count; i++) {
            // Centre of step i: with width 300 and three labels the slot is 100, so the centres
            // are 250, 150 and 50.
            float cx = getWidth() - slot * i - slot / 2;
            if (i < count - 1) {
                float nextX = cx - slot;
                // Segment i joins step i to step i + 1 and gets the progress colour only when both
                // ends are at or before the completed step.
                barPaint.setColor(i < completed ? progressColorIndicator : barColorIndicator);
                canvas.drawLine(cx, cy, nextX, cy, barPaint);
            }
        }
        // Dots are drawn after all the segments so they cover the line ends. The completed dot is
        // 1.3 times larger, 7.8 dp against 6 dp.
        for (int i = 0; i < count; i++) {
            float cx = getWidth() - slot * i - slot / 2;
            barPaint.setColor(i <= completed ? progressColorIndicator : barColorIndicator);
            canvas.drawCircle(cx, cy, i == completed ? radius * 1.3f : radius, barPaint);
            canvas.drawText(labels[i], cx, cy + radius + dp(14), labelPaint);
        }
    }
}
