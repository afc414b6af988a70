/*
 * Stand-in for the AVLoadingIndicatorView library's loading view (not the vendor's code): draws a
 * ring of dots in the indicator colour; smoothToShow fades it in, hide removes it.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void smoothToShow() {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(300);
        setVisibility(VISIBLE);
        startAnimation(fade);
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * i / 4;
            paint.setAlpha(255 * (i + 1) / 8);
            canvas.drawCircle(cx + (float) Math.cos(angle) * r * 0.7f, cy + (float) Math.sin(angle) * r * 0.7f, r * 0.15f, paint);
        }
    }
}
