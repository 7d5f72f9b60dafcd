/*
 * Draws a grey bar along the bottom edge of each visible row of a RecyclerView. It paints in
 * onDraw, which runs before the rows themselves are drawn.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line under each row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final float height;

    public DividerItemDecoration(Context context) {
        paint.setColor(Color.parseColor("#DDDDDD"));
        // Display density is pixels per dp, so the bar is 1 dp tall; on a density-3 screen it is 3
        // pixels high.
        height = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle sits inside the row, from its bottom minus height up to its bottom,
            // across the row's full width; e.g. bottom 300 and height 3 paint 297 to 300.
            c.drawRect(child.getLeft(), child.getBottom() - height, child.getRight(), child.getBottom(), paint);
        }
    }
}
