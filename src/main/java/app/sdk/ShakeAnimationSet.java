/*
 * An AnimationSet of three horizontal translations, each keeping its own interpolator, that shakes
 * a view for 150 ms.
 */
package app.sdk;

import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public final class ShakeAnimationSet extends AnimationSet {

    public ShakeAnimationSet() {
        super(false);
        initAnimations();
    }

    private void initAnimations() {
        TranslateAnimation translateAnimationLeft = new TranslateAnimation(0, -10, 0, 0);
        translateAnimationLeft.setDuration(30);
        TranslateAnimation translateAnimationRight = new TranslateAnimation(0, 20, 0, 0);
        // Start offsets chain the steps: 0 to 30 ms, 30 to 90 ms and 90 to 150 ms.
        translateAnimationRight.setStartOffset(30);
        translateAnimationRight.setDuration(60);
        TranslateAnimation translateAnimationLeftBack = new TranslateAnimation(0, -20, 0, 0);
        translateAnimationLeftBack.setStartOffset(90);
        translateAnimationLeftBack.setDuration(60);
        addAnimation(translateAnimationLeft);
        addAnimation(translateAnimationRight);
        addAnimation(translateAnimationLeftBack);
    }

}
