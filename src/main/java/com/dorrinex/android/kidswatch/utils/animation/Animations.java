/*
 * Builds fresh alpha animations that fade a view from transparent to opaque, or back, over 500 ms
 * while slowing toward the end, plus a layout controller that plays the fade-in on a group's
 * children.
 */
package com.dorrinex.android.kidswatch.utils.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;

public class Animations {
	
	public static Animation FadeIn(){
		Animation mAnimation = new AlphaAnimation(0, 1);
		mAnimation.setInterpolator(new DecelerateInterpolator());
		mAnimation.setDuration(500);
		return mAnimation;
	}
	public static Animation FadeOut(){
		Animation mAnimation = new AlphaAnimation(1, 0);
		mAnimation.setInterpolator(new DecelerateInterpolator());
		mAnimation.setDuration(500);
		return mAnimation;
	}
	public static LayoutAnimationController FadeInController(){
		LayoutAnimationController mAnimationController = new LayoutAnimationController(FadeIn());
		// A zero delay starts every child's fade at the same moment instead of staggering them.
		mAnimationController.setDelay(0);
		return mAnimationController;
	}
}
