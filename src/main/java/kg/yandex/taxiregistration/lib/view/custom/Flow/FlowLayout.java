/*
 * Applies the same wrap rule in two passes: onMeasure sizes the layout, and onLayout places the
 * children within its final width. The generate and check overrides force every child's params to
 * MarginLayoutParams, which is what makes the casts in both passes hold.
 */
package kg.yandex.taxiregistration.lib.view.custom.Flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the children left to right and starts a new row when the next child does not fit. Child
 * margins count as part of the child.
 */
public class FlowLayout extends ViewGroup
{
    public FlowLayout(Context pContext) { super(pContext); }

    public FlowLayout(Context pContext, AttributeSet pAttrs) { super(pContext, pAttrs); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int vWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width there is no limit to wrap against, so all children go on one
        // row.
        boolean vUnbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int vMaxRight = vWidthSize - getPaddingRight();

        int vX = getPaddingLeft(), vY = getPaddingTop(), vRowHeight = 0, vUsedWidth = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View vChild = getChildAt(i);
            if (vChild.getVisibility() == GONE) continue;
            // Each child is measured against the parent's full inner width, with nothing counted
            // as used by earlier children in the row.
            measureChildWithMargins(vChild, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams vLp = (MarginLayoutParams) vChild.getLayoutParams();
            int vW = vChild.getMeasuredWidth() + vLp.leftMargin + vLp.rightMargin;
            int vH = vChild.getMeasuredHeight() + vLp.topMargin + vLp.bottomMargin;
            // The vX check keeps a child wider than the row on a row of its own, instead of
            // wrapping it to start another empty row. Example: with an inner right edge of 190,
            // left padding 10 and children 80 wide, x goes 10, 90, 170, and since 170+80 > 190 the
            // third child starts row two at 10.
            if (!vUnbounded && vX + vW > vMaxRight && vX > getPaddingLeft())
            {
                vX = getPaddingLeft();
                vY += vRowHeight;
                vRowHeight = 0;
            }
            vX += vW;
            vRowHeight = Math.max(vRowHeight, vH);
            // This is the right edge of the widest row; resolveSize then fits it, and the total
            // height, into the parent's specs.
            vUsedWidth = Math.max(vUsedWidth, vX);
        }
        int vWidth = resolveSize(vUsedWidth + getPaddingRight(), widthMeasureSpec);
        int vHeight = resolveSize(vY + vRowHeight + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(vWidth, vHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int vMaxRight = r - l - getPaddingRight();
        int vX = getPaddingLeft(), vY = getPaddingTop(), vRowHeight = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View vChild = getChildAt(i);
            if (vChild.getVisibility() == GONE) continue;
            MarginLayoutParams vLp = (MarginLayoutParams) vChild.getLayoutParams();
            int vW = vChild.getMeasuredWidth() + vLp.leftMargin + vLp.rightMargin;
            int vH = vChild.getMeasuredHeight() + vLp.topMargin + vLp.bottomMargin;
            // Same rule as in onMeasure, applied against the width actually given.
            if (vX + vW > vMaxRight && vX > getPaddingLeft())
            {
                vX = getPaddingLeft();
                vY += vRowHeight;
                vRowHeight = 0;
            }
            // The margins are part of the slot but not of the child's bounds, so the child sits
            // inside its margins.
            int vLeft = vX + vLp.leftMargin, vTop = vY + vLp.topMargin;
            vChild.layout(vLeft, vTop, vLeft + vChild.getMeasuredWidth(), vTop + vChild.getMeasuredHeight());
            vX += vW;
            vRowHeight = Math.max(vRowHeight, vH);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet pAttrs) { return new MarginLayoutParams(getContext(), pAttrs); }

    @Override
    protected LayoutParams generateDefaultLayoutParams() { return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams pParams) { return new MarginLayoutParams(pParams); }

    @Override
    protected boolean checkLayoutParams(LayoutParams pParams) { return pParams instanceof MarginLayoutParams; }
}
