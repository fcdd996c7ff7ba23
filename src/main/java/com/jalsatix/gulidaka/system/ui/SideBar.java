/*
 * Draws the 28 entries of LETTERS evenly down its height and turns touches into letter choices.
 * The y position of a touch is mapped to an index, and the listener and the overlay are told only
 * when that index changes, so sliding within one letter fires once. ACTION_UP or ACTION_CANCEL
 * clears the choice and hides the overlay. mChoose is shared by touch handling and drawing, so the
 * touched letter is drawn bold and green.
 */
package com.jalsatix.gulidaka.system.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter strip beside the student list: "☆", A to Z and "#". Touching or sliding reports the
 * letter under the finger and shows it in the overlay TextView; lifting the finger hides it.
 */
public class SideBar extends View {

    /**
     * Both the drawing and the hit mapping use the array position, so reordering this array
     * changes both together.
     */
    public static final String[] LETTERS = {"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int COLOR_LETTER = Color.parseColor("#8A8A8A");
    private static final int COLOR_CHOSEN = Color.parseColor("#2BB673");

    /** Index of the letter being touched, -1 when none. */
    private int mChoose = -1;
    private Paint mPaint;
    private float mMaxTextSize;
    private TextView mTextView;
    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mOnTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float singleHeight = (float) getHeight() / LETTERS.length;
        // Text shrinks to 90% of a slot when the bar is short, e.g. 28 letters in 280px give 10px
        // slots and 9px text; otherwise it is capped at 12sp.
        mPaint.setTextSize(Math.min(mMaxTextSize, singleHeight * 0.9f));
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? COLOR_CHOSEN : COLOR_LETTER);
            mPaint.setFakeBoldText(i == mChoose);
            float centerY = singleHeight * i + singleHeight / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, centerY - (metrics.ascent + metrics.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextView != null) {
                mTextView.setVisibility(View.GONE);
            }
            invalidate();
            return true;
        }
        // E.g. with height 560 and y 100, 100/560*28 = 5, which gives "E"; y -5 gives -0.25, which
        // truncates to 0 and still picks "☆", while y 560 gives 28, which the range check rejects.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mOnTouchingLetterChangedListener != null) {
                mOnTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextView != null) {
                mTextView.setText(LETTERS[index]);
                mTextView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Returning true for every event keeps the move and up events coming after the down event.
        return true;
    }
}
