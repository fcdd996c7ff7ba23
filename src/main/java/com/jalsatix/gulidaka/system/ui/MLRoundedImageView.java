package com.jalsatix.gulidaka.system.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle: the image is drawn as usual into a layer, then everything outside
 * the largest centred circle is cut away. Any drawable works (bitmaps from Glide, XML drawables,
 * or none at all).
 */
public class MLRoundedImageView extends ImageView {

    private Paint mMaskPaint;

    public MLRoundedImageView(Context context) {
        super(context);
        init();
    }

    public MLRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MLRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable, or before layout, there is nothing to mask, so nothing is drawn.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The separate layer keeps DST_IN from cutting away whatever the parent already drew
        // behind this view. Only the image is masked.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // DST_IN keeps the image only where the circle is drawn.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // A 100 by 80 view gives a circle of radius 40 centred at (50, 40).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mMaskPaint);
        canvas.restoreToCount(saveCount);
    }
}
