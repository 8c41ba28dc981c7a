/*
 * Gives every grid cell the same padding on all four sides, so neighbouring cells end up the full
 * spacing apart and outer cells keep half of it at the edge.
 */
package com.Telsalor.yellow;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given number of dp between the cells of a grid: half of it on each side of a cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float dp) {
        // Converted to pixels once: 8 dp at density 2.0 gives round(8 * 2 / 2) = 8 px per side, so
        // cells are 16 px apart.
        halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
