/*
 * Keeps two rectangles in view coordinates: _Dst, where the scaled bitmap sits, and _Frame, the
 * crop box inside it. fit resets both whenever the bitmap or the view size changes. Touches change
 * only _Frame, and getCropped maps _Frame back to bitmap pixels through the scale of _Dst.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the bitmap scaled to fit and a crop frame over it. A touch inside the frame drags it, a
 * touch near its lower-right corner resizes it. The frame always stays on the picture.
 */
public class CropperView extends View
{
    private Bitmap _Bitmap;
    /** Where the bitmap is drawn, in view coordinates. */
    private final RectF _Dst = new RectF();
    private final RectF _Frame = new RectF();
    private final Paint _PaintShade = new Paint();
    private final Paint _PaintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _Density;
    private float _LastX, _LastY;
    /** 0 none, 1 move, 2 resize. */
    private int _TouchMode = 0;

    public CropperView(Context pContext) { this(pContext, null); }

    public CropperView(Context pContext, AttributeSet pAttrs)
    {
        super(pContext, pAttrs);
        _Density = getResources().getDisplayMetrics().density;
        _PaintShade.setColor(0x88000000);
        _PaintFrame.setColor(0xFFFFFFFF);
        _PaintFrame.setStyle(Paint.Style.STROKE);
        _PaintFrame.setStrokeWidth(2 * _Density);
    }

    public void setBitmap(Bitmap pBitmap)
    {
        _Bitmap = pBitmap;
        fit();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change, so a resize also resets the frame and drops the user's crop.
        fit();
    }

    /** Scales the bitmap into the view and puts the frame at 80 % of the picture. */
    private void fit()
    {
        if (_Bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // The smaller ratio keeps the whole picture visible. Example: a 1000x500 bitmap in a
        // 400x400 view gets scale 0.4 and is drawn 400x200 from top 100, with the frame inset by
        // 40 and 20 to span 40..360 by 120..280.
        float vScale = Math.min(getWidth() / (float) _Bitmap.getWidth(), getHeight() / (float) _Bitmap.getHeight());
        float vW = _Bitmap.getWidth() * vScale, vH = _Bitmap.getHeight() * vScale;
        float vL = (getWidth() - vW) / 2, vT = (getHeight() - vH) / 2;
        _Dst.set(vL, vT, vL + vW, vT + vH);
        _Frame.set(_Dst);
        _Frame.inset(vW / 10, vH / 10);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (_Bitmap == null || _Dst.isEmpty()) return;
        canvas.drawBitmap(_Bitmap, null, _Dst, null);
        // Four bands darken everything outside the frame: full-width strips above and below it,
        // and side strips between its top and bottom.
        canvas.drawRect(_Dst.left, _Dst.top, _Dst.right, _Frame.top, _PaintShade);
        canvas.drawRect(_Dst.left, _Frame.bottom, _Dst.right, _Dst.bottom, _PaintShade);
        canvas.drawRect(_Dst.left, _Frame.top, _Frame.left, _Frame.bottom, _PaintShade);
        canvas.drawRect(_Frame.right, _Frame.top, _Dst.right, _Frame.bottom, _PaintShade);
        canvas.drawRect(_Frame, _PaintFrame);
        float vC = 12 * _Density;
        // The small square at the lower-right corner marks the resize handle.
        canvas.drawRect(_Frame.right - vC, _Frame.bottom - vC, _Frame.right, _Frame.bottom, _PaintFrame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float vX = event.getX(), vY = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                float vCorner = 32 * _Density;
                // The corner test comes first, so a touch within 32 dp of the corner resizes even
                // when it is also inside the frame.
                if (Math.abs(vX - _Frame.right) < vCorner && Math.abs(vY - _Frame.bottom) < vCorner) _TouchMode = 2;
                else if (_Frame.contains(vX, vY)) _TouchMode = 1;
                else _TouchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float vDx = vX - _LastX, vDy = vY - _LastY;
                if (_TouchMode == 1)
                {
                    // Deltas are clamped so the frame stops where an edge meets the picture's
                    // edge. Example: with the frame's left at 40 and the picture's left at 0, a
                    // drag of -60 moves it by only -40.
                    vDx = Math.max(_Dst.left - _Frame.left, Math.min(vDx, _Dst.right - _Frame.right));
                    vDy = Math.max(_Dst.top - _Frame.top, Math.min(vDy, _Dst.bottom - _Frame.bottom));
                    _Frame.offset(vDx, vDy);
                }
                else if (_TouchMode == 2)
                {
                    // The minimum side is 48 dp, or the picture's shorter side when that is
                    // smaller.
                    float vMin = Math.min(48 * _Density, Math.min(_Dst.width(), _Dst.height()));
                    _Frame.right = Math.max(_Frame.left + vMin, Math.min(_Frame.right + vDx, _Dst.right));
                    _Frame.bottom = Math.max(_Frame.top + vMin, Math.min(_Frame.bottom + vDy, _Dst.bottom));
                }
                invalidate();
                break;
            default:
                _TouchMode = 0;
                break;
        }
        // Stored on every event, so each move is measured from the previous event.
        _LastX = vX;
        _LastY = vY;
        // Returning true for ACTION_DOWN is what makes the view receive the move events that
        // follow.
        return true;
    }

    /** The part of the original bitmap under the frame; the whole bitmap before the first layout. */
    public Bitmap getCropped()
    {
        if (_Dst.isEmpty()) return _Bitmap;
        // One factor serves both axes because fit scales uniformly. With the fit example, 1000/400
        // = 2.5, so the initial frame gives x 100, y 50, width 800 and height 400.
        float vScale = _Bitmap.getWidth() / _Dst.width();
        int vX = Math.max(0, Math.round((_Frame.left - _Dst.left) * vScale));
        int vY = Math.max(0, Math.round((_Frame.top - _Dst.top) * vScale));
        // Clamped to at least 1 and to what remains of the bitmap, because createBitmap throws on
        // a zero size or on a region past the edge.
        int vW = Math.max(1, Math.min(_Bitmap.getWidth() - vX, Math.round(_Frame.width() * vScale)));
        int vH = Math.max(1, Math.min(_Bitmap.getHeight() - vY, Math.round(_Frame.height() * vScale)));
        return Bitmap.createBitmap(_Bitmap, vX, vY, vW, vH);
    }
}
