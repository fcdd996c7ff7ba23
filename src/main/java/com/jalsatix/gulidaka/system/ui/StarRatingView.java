package com.jalsatix.gulidaka.system.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars rated in half-star units from 0 to 10 (7 = three and a half stars). Touching or
 * sliding over the stars sets the rate; filled stars are green and empty ones gray.
 */
public class StarRatingView extends View {

    private static final int STAR_COUNT = 5;
    private static final int MAX_RATE = STAR_COUNT * 2;
    private static final int COLOR_FILLED = Color.parseColor("#2BB673");
    private static final int COLOR_EMPTY = Color.parseColor("#D8D8D8");

    private int mRate = 0;
    private boolean mRatable = true;
    private OnRateChangeListener mOnRateChangeListener;

    private Paint mFilledPaint;
    private Paint mEmptyPaint;
    private Path mStarPath = new Path();
    private float mStarSize;
    private float mStarGap;

    public interface OnRateChangeListener {
        void onRateChange(int rate);
    }

    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = 28 * density;
        mStarGap = 6 * density;
        mFilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFilledPaint.setColor(COLOR_FILLED);
        mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEmptyPaint.setColor(COLOR_EMPTY);
    }

    public void setOnRateChangeListener(OnRateChangeListener listener) {
        mOnRateChangeListener = listener;
    }

    /**
     * Shows the rate and reports it to the listener at once, before returning.
     */
    public void setRate(int rate) {
        mRate = rate;
        invalidate();
        // This fires even when the rate is unchanged; touch handling calls it only on a change.
        if (mOnRateChangeListener != null) {
            mOnRateChangeListener.onRateChange(rate);
        }
    }

    public void setRatable(boolean ratable) {
        mRatable = ratable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Star size fitted to the space the layout gives, never larger than the default size.
     */
    private float getStarSize() {
        // Fits five stars and four gaps into the inner width, e.g. 200 px with 12 px gaps gives
        // (200 - 48) / 5 = 30.4 px per star.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * mStarGap) / STAR_COUNT;
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(mStarSize, Math.min(byWidth, byHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getStarSize();
        // A view too small for any star draws nothing.
        if (size <= 0) {
            return;
        }
        // Centres the row of stars vertically within the padding.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + mStarGap);
            buildStarPath(left + size / 2, top + size / 2, size / 2);
            // The gray star is always drawn first, so a filled or half-filled star covers it.
            canvas.drawPath(mStarPath, mEmptyPaint);
            // Each star holds two half-star units.
            int units = mRate - i * 2;
            if (units >= 2) {
                canvas.drawPath(mStarPath, mFilledPaint);
            } else if (units == 1) {
                canvas.save();
                // Clipping to the left half fills half a star for an odd rate, e.g. rate 7 fills
                // the left half of the fourth star.
                canvas.clipRect(left, top, left + size / 2, top + size);
                canvas.drawPath(mStarPath, mFilledPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Five-pointed star with its top point up, outer points on a circle of the given radius.
     */
    private void buildStarPath(float cx, float cy, float radius) {
        float inner = radius * 0.382f;
        mStarPath.reset();
        for (int k = 0; k < 10; k++) {
            // Ten points, 36 degrees apart and starting straight up, alternate between the outer
            // and the inner radius.
            double angle = Math.toRadians(-90 + k * 36);
            float r = (k % 2 == 0) ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRatable) {
            // Not consuming the event lets touches pass on to the parent while rating is off.
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over a sideways slide.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int rate = rateAt(event.getX());
            if (rate != mRate) {
                setRate(rate);
            }
        }
        // Consuming ACTION_DOWN is required to receive the moves that follow.
        return true;
    }

    /**
     * Half-star units up to the touched x: the left half of a star counts one, the right half two.
     */
    private int rateAt(float x) {
        float size = getStarSize();
        float halfStep = (size + mStarGap) / 2;
        // With 56 px stars and 12 px gaps, each half step is 34 px. Then x = 0 gives 0, x = 10
        // gives 1, and x = 40 gives 2, one full star.
        int rate = (int) Math.ceil((x - getPaddingLeft()) / halfStep);
        // Touches left of the padding give a negative value, which is raised to 0. Touches past
        // the last star are capped at 10.
        if (rate < 0) {
            rate = 0;
        } else if (rate > MAX_RATE) {
            rate = MAX_RATE;
        }
        return rate;
    }
}
