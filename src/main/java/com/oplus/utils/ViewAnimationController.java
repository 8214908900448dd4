/*
 * Wraps a view Animation, sets its duration, start delay and fill from stored fields, and listens
 * to it to block clicks while it runs and forward events to a caller's listener. Factories load an
 * animation resource and bind a view; startAnimation or restartOn then launches it. expandWidth
 * and shrinkWidth also run a width ObjectAnimator through ViewWidthWrapper. The animating and
 * wasClickable fields are shared between startAnimation and the listener callbacks.
 */
package com.oplus.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import resources.AnimationIds;
import resources.IntegerIds;
import views.ViewWidthWrapper;

public class ViewAnimationController implements Animation.AnimationListener {
	public boolean wasClickable;
	public Animation animation;
	public Animation.AnimationListener listener;
	public long duration;
	public boolean fillEnabled;
	public boolean fillAfter;
	public long startOffset;
	public View view;
	public int animationType;
	
	public static ViewAnimationController createWithAnimation(Context context, View view, int animationType, boolean fillAfter,
			Animation animation, boolean fillEnabled, long durationOffset) {
		ViewAnimationController controller = new ViewAnimationController(animation, fillEnabled, view, fillAfter, durationOffset);
		controller.setAnimationType(animationType);
		return controller;
	}

	public static ViewAnimationController create(Context context, View view, int animationType, boolean fillAfter, int animationResourceId, boolean fillEnabled, long durationOffset) {
		return createWithAnimation(context, view, animationType, fillAfter,
				AnimationUtils.loadAnimation(context, animationResourceId),
				fillEnabled, durationOffset);
	}

	/**
	 * Show variants pass fillEnabled true and hide variants false; all four use no fillAfter and
	 * no extra duration.
	 */
	public static ViewAnimationController createShowAnimation(Context context, View view, int animationType) {
		return create(context, view, animationType, false, AnimationIds.show, true, 0L);
	}

	public static ViewAnimationController createHideAnimation(Context context, View view, int animationType) {
		return create(context, view, animationType, false, AnimationIds.hide, false, 0L);
	}

	public static ViewAnimationController createShowAnimationAlt(Context context, View view, int animationType) {
		return create(context, view, animationType, false, AnimationIds.showAlt, true, 0L);
	}

	public static ViewAnimationController createHideAnimationAlt(Context context, View view, int animationType) {
		return create(context, view, animationType, false, AnimationIds.hideAlt, false, 0L);
	}

	public String label = null;
	public boolean animating = false;
	
	/**
	 * Duration is the animation's own duration plus extra, clamped to at least 1: a 300 ms
	 * resource with extra -400 gives -100, stored as 1. With a null animation the prior duration
	 * is the base.
	 */
	public final void computeDuration(long extra) {
		if (animation != null) {
			duration = animation.getDuration();
		}
		duration += extra;
		if (duration <= 0) {
			duration = 1;
		}
	}

	public void expandWidth(Context context, boolean withStartDelay, Animation.AnimationListener listener) {
		final ViewWidthWrapper wrapper = new ViewWidthWrapper(view);
		// Width grows from 5 dp to 41 dp; this animator has no start delay, so with withStartDelay
		// true it runs ahead of the view animation.
		int expandedWidth = DisplayUtils.dpToPx(context, 41.0f);
		ObjectAnimator animator = ObjectAnimator.ofInt(wrapper, "width", DisplayUtils.dpToPx(context, 5.0f), expandedWidth);
		animator.setDuration(duration);
		animator.addUpdateListener(updated -> applyWidthValue(wrapper, updated));
		animator.start();
		startAnimation(withStartDelay, listener);
	}
	
	/**
	 * The resource start delay is applied only when withStartDelay is true; otherwise the animation
	 * starts at once.
	 */
	public final long startOffsetFor(boolean withStartDelay) {
		if (withStartDelay) {
			return startOffset;
		}
		else {
			return 0;
		}
	}

	public void shrinkWidth(Context context, Animation.AnimationListener listener) {
		final ViewWidthWrapper wrapper = new ViewWidthWrapper(view);
		// Shrinks from the current measured width to 5 dp; the view animation always starts
		// without delay.
		ObjectAnimator animator = ObjectAnimator.ofInt(wrapper, "width", view.getMeasuredWidth(), DisplayUtils.dpToPx(context, 5.0f));
		animator.setDuration(duration);
		animator.addUpdateListener(updated -> applyWidthValue(wrapper, updated));
		animator.start();
		startAnimation(false, listener);
	}

	public void setAnimationType(int type) {
		animationType = type;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// Restores the clickable state saved in onAnimationStart before forwarding, so the
		// caller's listener sees it already restored.
		animating = false;
		view.setClickable(wasClickable);
		if (listener != null) {
			listener.onAnimationEnd(anim);
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
		if (listener != null) {
			listener.onAnimationRepeat(anim);
		}
	}

	@Override
	public void onAnimationStart(Animation anim) {
		animating = true;
		// Saving before disabling lets onAnimationEnd restore the earlier state, not simply true.
		wasClickable = view.isClickable();
		view.setClickable(false);
		if (listener != null) {
			listener.onAnimationStart(anim);
		}
	}

	public final void bindView(View view) {
		this.view = view;
		if (view != null) {
			// The start offset is re-read on each bind; binding null keeps the previous offset.
			startOffset = view.getContext().getResources().getInteger(IntegerIds.startDelay);
		}
	}

	public void startAnimation(boolean withStartDelay, Animation.AnimationListener listener) {
		// Without a bound view nothing starts and the listener is not stored; animation must be
		// non-null past this point.
		if (view == null) {
			return;
		}
		animating = false;
		this.listener = listener;
		animation.setDuration(duration);
		animation.setStartOffset(startOffsetFor(withStartDelay));
		// Registers this controller, not the caller's listener, so click blocking and the
		// animating flag apply; the caller is reached by forwarding.
		animation.setAnimationListener(this);
		animation.setFillEnabled(true);
		animation.setFillAfter(fillAfter);
		// A hidden view is shown before the animation starts.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	public ViewAnimationController(Animation animation,
			boolean fillEnabled, View view, boolean fillAfter, long durationOffset) {
		// Fields are reset first, so duration is computed from 0 and the view is bound only after
		// duration is set.
		this.view = null;
		listener = null;
		label = null;
		animating = false;
		startOffset = 0;
		duration = 0;
		animationType = -1;
		this.animation = animation;
		this.fillAfter = fillAfter;
		this.fillEnabled = fillEnabled;
		computeDuration(durationOffset);
		bindView(view);
	}

	public void restartOn(boolean withStartDelay, Animation.AnimationListener listener, View view) {
		bindView(view);
		startAnimation(withStartDelay, listener);
	}
	
	public static void applyWidthValue(ViewWidthWrapper wrapper, ValueAnimator animator) {
		// The Integer cast holds because the width animators are built with ofInt.
		if ((animator != null) && (animator.getAnimatedValue() != null)) {
			wrapper.applyWidth(((Integer) animator.getAnimatedValue()).intValue());
		}
	}
	
}
