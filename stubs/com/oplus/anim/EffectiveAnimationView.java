// Stand-in for the vendor animation view (an animation renderer, not rebuilt): a spinning dot
// ring that plays while attached.
package com.oplus.anim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class EffectiveAnimationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator animator;

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E6FD9);
    }

    /** Plays the animation. */
    public void v() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.start();
    }

    /** Stops the animation. */
    public void u() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < 8; i++) {
            double a = Math.PI * i / 4;
            paint.setAlpha(60 + 24 * i);
            canvas.drawCircle(getWidth() / 2f + (float) (Math.cos(a) * r * 0.7), getHeight() / 2f + (float) (Math.sin(a) * r * 0.7), r * 0.15f, paint);
        }
    }
}
