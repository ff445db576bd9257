/*
 * Static entry point that passes an input view to ViewOutlineProviderCompatUtilsLXX and returns
 * the InsetsUpdater it produces; the private constructor prevents instances.
 */
package com.quadelia.TrulincoKeyboard.compat;

import android.inputmethodservice.InputMethodService;
import android.view.View;

public class ViewOutlineProviderCompatUtils {

	private ViewOutlineProviderCompatUtils() {
	}

	public static InsetsUpdater setInsetsOutlineProvider(final View inputView) {
		return ViewOutlineProviderCompatUtilsLXX.setInsetsOutlineProvider(inputView);
	}

	private static final InsetsUpdater EMPTY_INSETS_UPDATER = new InsetsUpdater() {
		@Override
		public void setInsets(InputMethodService.Insets outInsets) {
		}
	};

	/**
	 * Callback that fills in the given InputMethodService.Insets.
	 */
	public interface InsetsUpdater {
		void setInsets(final InputMethodService.Insets outInsets);
	}
}
