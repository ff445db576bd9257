package com.quadelia.TrulincoKeyboard.compat;

import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ViewOutlineProviderCompatUtilsLXX {

	private ViewOutlineProviderCompatUtilsLXX() {
	}

	public static ViewOutlineProviderCompatUtils.InsetsUpdater setInsetsOutlineProvider(final View view) {
		final InsetsOutlineProvider provider = new InsetsOutlineProvider(view);
		view.setOutlineProvider(provider);
		return provider;
	}

	/**
	 * Clips the view's outline to the part below the last visible top inset.
	 */
	private static class InsetsOutlineProvider extends ViewOutlineProvider
			implements ViewOutlineProviderCompatUtils.InsetsUpdater {
		private final View mView;
		private static final int NO_DATA = -1;
		private int mLastVisibleTopInsets = NO_DATA;

		InsetsOutlineProvider(final View view) {
			mView = view;
		}

		@Override
		public void setInsets(final InputMethodService.Insets insets) {
			final int visibleTop = insets.visibleTopInsets;
			if (mLastVisibleTopInsets != visibleTop) {
				mLastVisibleTopInsets = visibleTop;
				mView.invalidateOutline();
			}
		}

		@Override
		public void getOutline(final View view, final Outline outline) {
			if (mLastVisibleTopInsets == NO_DATA) {
				// No insets yet: use the default outline from the background.
				ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
				return;
			}
			// The insets are in the window's coordinates, the outline in the view's.
			final int[] location = new int[2];
			view.getLocationInWindow(location);
			outline.setRect(0, Math.max(0, mLastVisibleTopInsets - location[1]), view.getWidth(), view.getHeight());
		}
	}
}
