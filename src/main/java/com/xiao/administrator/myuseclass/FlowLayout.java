/*
 * Arranges the visible children left to right and starts a new row when the next child, margins
 * included, would pass the width inside the padding. onMeasure and onLayout walk the children with
 * the same row-breaking rule: the first sizes the container and the second places each child at
 * its row's running x offset. A row is as tall as its tallest child, and children sit at the top
 * of their row. The layout-params overrides give each child MarginLayoutParams, which both passes
 * cast to.
 */
package com.xiao.administrator.myuseclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换到下一行，保留每个子控件的margin。
 * 用来显示热门搜索词这样的标签。
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        // 一行可以使用的宽度，宽度不受限制时就只有一行
        int maxLineWidth = sizeWidth - getPaddingLeft() - getPaddingRight();
        // When the width is UNSPECIFIED the break test below never fires, so every child goes on
        // one row and maxLineWidth is ignored.
        boolean noLimit = (modeWidth == MeasureSpec.UNSPECIFIED);

        int width = 0;      // 最宽一行的宽度
        int height = 0;     // 已经排好的各行的总高度
        int lineWidth = 0;  // 当前行的宽度
        int lineHeight = 0; // 当前行的高度

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Passing 0 as the used width measures each child against the full width less padding
            // and its own margins, not against the space left on the current row, so a child is
            // never squeezed to fit a row's remainder.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The lineWidth > 0 check puts a child wider than the row alone on its own row instead
            // of leaving an empty row before it. Example: with maxLineWidth 300 and widths 120,
            // 120, 120, the rows are 240 and 120, so width ends as 240.
            if (!noLimit && lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                // 放不下，换行
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // 最后一行
        width = Math.max(width, lineWidth);
        // The loop adds a row's height only when the next row begins, so the last row is added
        // here; with no visible children both stay 0 and only the padding remains.
        height += lineHeight;

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // resolveSize takes the smaller of the wanted size and the limit under AT_MOST, and the
        // spec's size outright under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // This is the same break rule as in onMeasure, applied to the final width, so rows
            // fall where the measured height counted them.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                // 换行
                top += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            // left + lineWidth is the x where the current row ends; the child's left margin is
            // added inside its slot, and its top margin pushes it down from the top of the row.
            int lc = left + lineWidth + lp.leftMargin;
            int tc = top + lp.topMargin;
            child.layout(lc, tc, lc + child.getMeasuredWidth(), tc + child.getMeasuredHeight());

            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Copying through the MarginLayoutParams constructor keeps the margins; any other params
        // keep only width and height, with zero margins.
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    /**
     * Returning false for non-margin params makes ViewGroup convert them through
     * generateLayoutParams(LayoutParams) when a child is added, so the casts in the two passes
     * hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
