// Stand-in for Lottie's LottieAnimationView (a renderer, shrunk names): an image view that keeps the
// animation's timing without drawing it. b(loop) sets looping, b() tells whether it plays, c() plays,
// d() cancels and a(listener) adds a listener, which gets onAnimationEnd when a play ends.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private static final long DURATION = 1000;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimation(String animationName) {
    }

    public void setImageAssetsFolder(String folder) {
    }

    public void setSpeed(float speed) {
        animator.setDuration((long) (DURATION / speed));
    }

    public void b(boolean loop) {
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
    }

    public boolean b() {
        return animator.isRunning();
    }

    public void c() {
        animator.start();
    }

    public void d() {
        animator.cancel();
    }

    public void a(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }
}
