/*
 * Starts LatinIME as the system would and drives its keyboard view: the source and target language
 * pickers with search, clear, selection and back, the clipboard popup, and the view's height,
 * insets and outline in portrait and in landscape fullscreen. startKeyboard has to run first in
 * each test, since it sets the ime and input fields that the popup and outline helpers read.
 * Popups are reached by clicking buttons inside the keyboard view and taking the most recent popup
 * the application has shown.
 */
package com.quadelia.TrulincoKeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Outline;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.*;

import com.quadelia.TrulincoKeyboard.clipboard.ClipboardPopup;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.latin.LatinIME;
import com.quadelia.TrulincoKeyboard.translation.Language;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

/** The keyboard's language picker, clipboard popup and insets. */
public class KeyboardTest extends AppTestBase {
    /**
     * Set by startKeyboard; the service whose window holds the keyboard view.
     */
    private LatinIME ime;
    /**
     * The parent of the source language button, used as the keyboard view that popups open over
     * and whose size and outline are checked.
     */
    private View input;

    /** As the system starts the keyboard: its window token, an input, then the request to show it. */
    private void startKeyboard() {
        // Only create runs here; input and showing come through the input method interface below.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        // attachToken can't attach a window context to a display here; hand the window the token alone.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        // Input is started, then shown, then the main looper is idled so posted work that builds
        // the window's views runs before the button is looked up.
        InputMethod method = ime.onCreateInputMethodInterface();
        method.startInput(new BaseInputConnection(new View(app), false), new EditorInfo());
        method.showSoftInputWithToken(0, null, new Binder(), null);
        ShadowLooper.idleMainLooper();
        input = (View) ime.getWindow().findViewById(R.id.btnSourceLanguage).getParent();
    }

    /**
     * Clicks a button inside the keyboard and returns the latest popup window the app has shown,
     * which is the one that click opened.
     */
    private PopupWindow popup(int button) {
        input.findViewById(button).performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    /** The language picker: over the keyboard, sized from it; search, clear, pick source and target; back. */
    @Test
    public void languagePicker() throws Exception {
        // Saved before start so the keyboard reads it when it fills in the target button's text.
        PreferenceManagerCompat.saveTargetLanguage(app, new Language("German", "de", "DE").toString());
        startKeyboard();
        Button source = input.findViewById(R.id.btnSourceLanguage);
        Button target = input.findViewById(R.id.btnTargetLanguage);
        assertEquals("DE German", target.getText().toString());

        PopupWindow popup = popup(R.id.btnSourceLanguage);
        assertTrue(popup.isShowing());
        // The picker spans the full display width and is exactly 100 pixels taller than
        // keyboard_height.
        assertEquals(ime.getResources().getDisplayMetrics().widthPixels, popup.getWidth());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.keyboard_height) + 100, popup.getHeight());
        View view = popup.getContentView();
        EditText search = view.findViewById(R.id.searchEditText);
        ListView list = view.findViewById(R.id.languageListView);
        // The expected count is read from the languages.json asset, so the check holds for
        // whatever languages the asset lists.
        int all = new JSONArray(new String(app.getAssets().open("languages.json").readAllBytes(), StandardCharsets.UTF_8)).length();
        assertEquals(all, list.getAdapter().getCount());

        // The query span matches Spanish only, and a non-empty search makes the clear button
        // visible.
        search.setText("span");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Spanish", ((Language) list.getAdapter().getItem(0)).getName());
        assertEquals(View.VISIBLE, view.findViewById(R.id.clearButton).getVisibility());
        // Clearing empties the search and brings back the full list.
        view.findViewById(R.id.clearButton).performClick();
        assertEquals(all, list.getAdapter().getCount());
        search.setText("span");
        // Row 0 of the filtered list is Spanish; picking it saves the source, closes the popup and
        // puts flag emoji plus name on the button.
        list.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        Language spanish = PreferenceManagerCompat.getSourceLanguage(app);
        assertEquals("es", spanish.getLanguageCode());
        assertEquals(spanish.getFlagEmoji() + " Spanish", source.getText().toString());

        // Row 0 of the unfiltered target list is Afrikaans; choosing a target leaves the saved
        // source language as it was.
        popup = popup(R.id.btnTargetLanguage);
        ((ListView) popup.getContentView().findViewById(R.id.languageListView)).performItemClick(null, 0, 0);
        assertEquals("Afrikaans", PreferenceManagerCompat.getTargetLanguage(app).getName());
        assertEquals("Spanish", PreferenceManagerCompat.getSourceLanguage(app).getName());
        assertTrue(target.getText().toString().endsWith(" Afrikaans"));

        // The back button closes the picker without saving any choice.
        popup = popup(R.id.btnSourceLanguage);
        popup.getContentView().findViewById(R.id.backButton).performClick();
        assertFalse(popup.isShowing());
    }

    /** The clipboard button shows the clipboard popup over the keyboard, full width and keyboard high. */
    @Test
    public void clipboardPopup() {
        startKeyboard();
        // The clipboard button opens a ClipboardPopup, a different popup from the language picker.
        PopupWindow popup = popup(R.id.btnClipboard);
        assertTrue(popup instanceof ClipboardPopup);
        assertTrue(popup.isShowing());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, popup.getWidth());
        // The height is compared with getDimension cast to int, which drops any fraction; with
        // nothing copied the popup shows the clipboard_empty text.
        assertEquals((int) app.getResources().getDimension(R.dimen.keyboard_height), popup.getHeight());
        assertTrue(texts(popup.getContentView()).contains(app.getString(R.string.clipboard_empty)));
    }

    /** The keyboard is keyboard_height high in the service's window; the insets give its outline. */
    @Test
    public void heightAndOutline() {
        startKeyboard();
        int height = app.getResources().getDimensionPixelSize(R.dimen.keyboard_height);
        assertEquals(height, input.getHeight());
        assertEquals(new Rect(0, 0, input.getWidth(), height), outline());

        // Switching to landscape turns fullscreen mode on; the keyboard keeps the same height and
        // the same outline there.
        RuntimeEnvironment.setQualifiers("+land");
        ime.updateFullscreenMode();
        ShadowLooper.idleMainLooper();
        assertTrue(ime.isFullscreenMode());
        assertEquals(height, input.getHeight());
        assertEquals(new Rect(0, 0, input.getWidth(), height), outline());
    }

    private Rect outline() {
        // Asks the service for its insets, as the system does when it lays out the app behind the
        // keyboard.
        InputMethodService.Insets insets = new InputMethodService.Insets();
        ime.onComputeInsets(insets);
        int[] location = new int[2];
        input.getLocationInWindow(location);
        // The visible area must begin at the keyboard view's top edge within the window.
        assertEquals(location[1], insets.visibleTopInsets);
        Outline outline = new Outline();
        input.getOutlineProvider().getOutline(input, outline);
        Rect rect = new Rect();
        // getRect returns true only for a rectangular outline, whose bounds are then returned for
        // comparison.
        assertTrue(outline.getRect(rect));
        return rect;
    }
}
