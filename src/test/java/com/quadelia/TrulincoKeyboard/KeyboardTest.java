package com.quadelia.TrulincoKeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Outline;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.widget.*;

import com.quadelia.TrulincoKeyboard.clipboard.ClipboardPopup;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.latin.LatinIME;
import com.quadelia.TrulincoKeyboard.translation.Language;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

/** Jobs 17-19: the keyboard's language picker, clipboard popup and insets. */
public class KeyboardTest extends AppTestBase {
    private LatinIME ime;
    private View input;

    private void startKeyboard() {
        ime = Robolectric.buildService(LatinIME.class).create().get();
        input = ime.onCreateInputView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(input);
        waitFor(() -> input.getWidth() > 0);
    }

    private PopupWindow popup(int button) {
        input.findViewById(button).performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Job 17: over the keyboard, sized from it; search, clear, pick source and target; back. */
    @Test
    public void languagePicker() throws Exception {
        PreferenceManagerCompat.saveTargetLanguage(app, new Language("German", "de", "DE").toString());
        startKeyboard();
        Button source = input.findViewById(R.id.btnSourceLanguage);
        Button target = input.findViewById(R.id.btnTargetLanguage);
        assertEquals("DE German", target.getText().toString());

        PopupWindow popup = popup(R.id.btnSourceLanguage);
        assertTrue(popup.isShowing());
        assertEquals(ime.getResources().getDisplayMetrics().widthPixels, popup.getWidth());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.keyboard_height) + 100, popup.getHeight());
        View view = popup.getContentView();
        EditText search = view.findViewById(R.id.searchEditText);
        ListView list = view.findViewById(R.id.languageListView);
        int all = new JSONArray(new String(app.getAssets().open("languages.json").readAllBytes(), StandardCharsets.UTF_8)).length();
        assertEquals(all, list.getAdapter().getCount());

        search.setText("span");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Spanish", ((Language) list.getAdapter().getItem(0)).getName());
        assertEquals(View.VISIBLE, view.findViewById(R.id.clearButton).getVisibility());
        view.findViewById(R.id.clearButton).performClick();
        assertEquals(all, list.getAdapter().getCount());
        search.setText("span");
        list.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        Language spanish = PreferenceManagerCompat.getSourceLanguage(app);
        assertEquals("es", spanish.getLanguageCode());
        assertEquals(spanish.getFlagEmoji() + " Spanish", source.getText().toString());

        popup = popup(R.id.btnTargetLanguage);
        ((ListView) popup.getContentView().findViewById(R.id.languageListView)).performItemClick(null, 0, 0);
        assertEquals("Afrikaans", PreferenceManagerCompat.getTargetLanguage(app).getName());
        assertEquals("Spanish", PreferenceManagerCompat.getSourceLanguage(app).getName());
        assertTrue(target.getText().toString().endsWith(" Afrikaans"));

        popup = popup(R.id.btnSourceLanguage);
        popup.getContentView().findViewById(R.id.backButton).performClick();
        assertFalse(popup.isShowing());
    }

    /** Job 18: the clipboard button shows the clipboard popup over the keyboard. */
    @Test
    public void clipboardPopup() {
        startKeyboard();
        PopupWindow popup = popup(R.id.btnClipboard);
        assertTrue(popup instanceof ClipboardPopup);
        assertTrue(popup.isShowing());
        assertEquals((int) app.getResources().getDimension(R.dimen.keyboard_height), popup.getWidth());
        assertTrue(texts(popup.getContentView()).contains(app.getString(R.string.clipboard_empty)));
    }

    /** Job 19: the insets the service computes clip the input view's outline from the visible top. */
    @Test
    public void insetsClipOutline() {
        startKeyboard();
        View decor = ime.getWindow().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1000, 100);
        InputMethodService.Insets insets = new InputMethodService.Insets();
        ime.onComputeInsets(insets);
        assertEquals(100, insets.visibleTopInsets);
        Outline outline = new Outline();
        input.getOutlineProvider().getOutline(input, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 100, input.getWidth(), input.getBottom()), rect);
    }
}
