/*
 * Reads and writes app settings in the private shared-preferences file named by preferenceSet:
 * plain typed values, a user record stored as JSON text, and the source and target language names.
 * Each getter opens the file again and falls back to a fixed default when a key is absent. Each
 * setter commits through apply(), which updates the in-memory copy at once and writes to disk in
 * the background. getDeviceSharedPreferences is the one path that reads a different store.
 */
package com.quadelia.TrulincoKeyboard.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.translation.Language;

public class PreferenceManagerCompat {
	private static String preferenceSet = "TrulincoKeyboardData";

	public static Context getDeviceContext(Context context) {
		return context.createDeviceProtectedStorageContext();
	}

	/**
	 * Only String, Integer and Boolean values are written; any other type, including null, leaves
	 * the file unchanged, though apply() still runs.
	 */
	public static void setValue(Context context, String key, Object value) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		editor.apply();
	}

	public static String getStringValue(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	/**
	 * A missing key gives -1 here, false from getBooleanValue and an empty string from
	 * getStringValue, so a stored -1 or false looks the same as an absent key.
	 */
	public static int getIntValue(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		return preferences.getInt(key, -1);
	}
	public static boolean getBooleanValue(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}

	// Save method
	public static void setUserData(Context context,String userData) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_data", userData);
		editor.apply();
	}

	// Get method
	public static User getUserData(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		String userData = preferences.getString("user_data","");

		// An absent or empty record yields null; otherwise Gson maps the saved JSON onto User, and
		// malformed text makes fromJson throw.
		if(userData == null || userData.isEmpty()) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(userData, User.class);

	}

	// Save method
	public static void saveTargetLanguage(Context context, String language) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("TargetLanguage", language);
		editor.apply();
	}

	// Save method
	public static void saveSourceLanguage(Context context, String language) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("SourceLanguage", language);
		editor.apply();
	}

	// Get method
	public static Language getTargetLanguage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		String language = preferences.getString("TargetLanguage","");

		// An unset language returns null without reaching Language.fromString; getSourceLanguage
		// follows the same rule for its own key.
		if(language == null || language.isEmpty()) {
			return null;
		}

		return Language.fromString(language);

	}

	// Get method
	public static Language getSourceLanguage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(preferenceSet, Context.MODE_PRIVATE);
		String language = preferences.getString("SourceLanguage","");

		if(language == null || language.isEmpty()) {
			return null;
		}
		return Language.fromString(language);

	}

	/**
	 * Uses the default preferences of the device-protected storage context, which Android keeps
	 * readable before the user first unlocks the device; this is a separate file from the one
	 * named by preferenceSet.
	 */
	public static SharedPreferences getDeviceSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(getDeviceContext(context));
	}
}
