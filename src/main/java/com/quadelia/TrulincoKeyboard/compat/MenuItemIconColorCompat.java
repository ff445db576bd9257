/*
 * Tints a menu item's icon with the text color of the action bar title, which is found by
 * searching the whole view tree for the title's text.
 */
package com.quadelia.TrulincoKeyboard.compat;

import android.app.ActionBar;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuItemIconColorCompat {
	public static void matchMenuIconColor(View view, MenuItem item, ActionBar supportActionBar) {
		ArrayList<View> foundViews = new ArrayList<>();
		// Find the view showing the action bar title
		view.getRootView().findViewsWithText(foundViews, supportActionBar.getTitle(), View.FIND_VIEWS_WITH_TEXT);

		// Tinting happens only when exactly one view shows the title and it is a TextView; no
		// match or several matches leave the icon as it is.
		if (foundViews.size() == 1 && foundViews.get(0) instanceof TextView) {
			setIconColor(item, ((TextView) foundViews.get(0)).getCurrentTextColor());
		}
	}

	private static void setIconColor(MenuItem item, int textColor) {
		if (item == null) {
			return;
		}
		Drawable icon = item.getIcon();
		if (icon == null) {
			return;
		}
		// mutate() keeps the color filter off other drawables loaded from the same resource.
		icon.mutate();
		icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
	}
}
