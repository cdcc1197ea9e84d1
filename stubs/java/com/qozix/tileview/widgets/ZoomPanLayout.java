// Stand-in for com.qozix.tileview's ZoomPanLayout: a view group whose children cover a base size
// times the scale; it pans by scrolling and zooms by pinching between the scale limits.
package com.qozix.tileview.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ZoomPanLayout extends ViewGroup {

    /** How far out the map may be zoomed besides the lower limit: till it fills the view, till it fits, or no further. */
    public enum MinimumScaleMode {
        FILL, FIT, NONE
    }

    private int baseWidth;
    private int baseHeight;
    private float scale = 1f;
    private float minScale = 0f;
    private float maxScale = 1f;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;

    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;

    public ZoomPanLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleFromPoint(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** The content size in pixels at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        requestLayout();
    }

    protected int getBaseWidth() {
        return baseWidth;
    }

    protected int getBaseHeight() {
        return baseHeight;
    }

    private int getScaledWidth() {
        return (int) (baseWidth * scale + 0.5f);
    }

    private int getScaledHeight() {
        return (int) (baseHeight * scale + 0.5f);
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    public float getScale() {
        return scale;
    }

    /** Sets the scale within the limits, keeping the point at the view's centre in place. */
    public void setScale(float scale) {
        setScaleFromPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Scrolls so that the point (x, y), in pixels at scale 1, is at the view's centre. */
    public void scrollToAndCenter(double x, double y) {
        scrollTo((int) Math.round(x * scale - getWidth() / 2.0), (int) Math.round(y * scale - getHeight() / 2.0));
    }

    /** Called after the scale changed. */
    protected void onScaleChanged(float scale) {
    }

    private void setScaleFromPoint(float newScale, float focusX, float focusY) {
        newScale = Math.max(getMinimumScale(), Math.min(maxScale, newScale));
        if (newScale == scale) {
            return;
        }
        double contentX = (getScrollX() + focusX) / scale;
        double contentY = (getScrollY() + focusY) / scale;
        scale = newScale;
        requestLayout();
        scrollTo((int) Math.round(contentX * scale - focusX), (int) Math.round(contentY * scale - focusY));
        onScaleChanged(scale);
        invalidate();
    }

    private float getMinimumScale() {
        if (minimumScaleMode == MinimumScaleMode.NONE || baseWidth <= 0 || baseHeight <= 0 || getWidth() == 0) {
            return minScale;
        }
        float sx = getWidth() / (float) baseWidth;
        float sy = getHeight() / (float) baseHeight;
        float viewScale = minimumScaleMode == MinimumScaleMode.FILL ? Math.max(sx, sy) : Math.min(sx, sy);
        return Math.max(minScale, viewScale);
    }

    /** Keeps the content within the view; content smaller than the view is centred. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(clampScroll(x, getScaledWidth(), getWidth()), clampScroll(y, getScaledHeight(), getHeight()));
    }

    private static int clampScroll(int scroll, int content, int view) {
        if (content <= view) {
            return (content - view) / 2;
        }
        return Math.max(0, Math.min(scroll, content - view));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getScaledWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getScaledHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        if (scale < getMinimumScale()) {
            setScale(scale);
        }
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** A second finger or a drag past the touch slop is taken from the children (markers). */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left after a pinch may be another one: pick up its position afresh.
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (Float.isNaN(lastX)) {
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    int dx = (int) (lastX - event.getX());
                    int dy = (int) (lastY - event.getY());
                    lastX -= dx;
                    lastY -= dy;
                    scrollBy(dx, dy);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
