/*
 * Builds the keyboard view once in onCreateInputView and fills its two language buttons from saved
 * preferences, both there and each time input starts. The source and target buttons open a
 * language popup tagged with 1 or 2, and the popup's selection callback uses that tag to pick
 * which button to relabel. onComputeInsets passes each inset result to the updater returned for
 * the input view.
 */
package com.quadelia.TrulincoKeyboard.latin;

import android.inputmethodservice.InputMethodService;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.clipboard.ClipboardPopup;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.compat.ViewOutlineProviderCompatUtils;
import com.quadelia.TrulincoKeyboard.keyboard.Keyboard;
import com.quadelia.TrulincoKeyboard.translation.Language;
import com.quadelia.TrulincoKeyboard.translation.LanguagePopup;

/**
 * The input method service. It shows the input view with the language and clipboard buttons;
 * there is no typing engine.
 */
public class LatinIME extends InputMethodService {
    /**
     * Tags passed to LanguagePopup and handed back with the selection, so the two buttons can be
     * told apart.
     */
    private static final int SOURCE_LANGUAGE = 1;
    private static final int TARGET_LANGUAGE = 2;

    private InputView mInputView;
    private Keyboard mKeyboard;
    private ViewOutlineProviderCompatUtils.InsetsUpdater mInsetsUpdater;
    private Button mSourceLanguageButton;
    private Button mTargetLanguageButton;

    @Override
    public void onCreate() {
        super.onCreate();
        // init runs before any input view exists, so later getInstance calls find the instance.
        RichInputMethodManager.init(this);
    }

    @Override
    public View onCreateInputView() {
        mInputView = (InputView) getLayoutInflater().inflate(R.layout.input_view, null);
        // The width is the full display width; the height comes from the keyboard_height
        // dimension, in pixels.
        mKeyboard = new Keyboard(getResources().getDisplayMetrics().widthPixels,
                getResources().getDimensionPixelSize(R.dimen.keyboard_height));
        mInsetsUpdater = ViewOutlineProviderCompatUtils.setInsetsOutlineProvider(mInputView);

        mSourceLanguageButton = mInputView.findViewById(R.id.btnSourceLanguage);
        mTargetLanguageButton = mInputView.findViewById(R.id.btnTargetLanguage);
        Button clipboardButton = mInputView.findViewById(R.id.btnClipboard);

        mSourceLanguageButton.setOnClickListener(v -> showLanguagePopup(SOURCE_LANGUAGE));
        mTargetLanguageButton.setOnClickListener(v -> showLanguagePopup(TARGET_LANGUAGE));
        clipboardButton.setOnClickListener(v ->
                new ClipboardPopup(mInputView, this).showAtLocation(mInputView, Gravity.BOTTOM, 0, 0));

        showSavedLanguages();
        return mInputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        showSavedLanguages();
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Insets can be computed while no input view has been made and the updater is still null.
        if (mInsetsUpdater != null) {
            mInsetsUpdater.setInsets(outInsets);
        }
    }

    private void showLanguagePopup(int languageType) {
        new LanguagePopup(this, mInputView, mKeyboard, languageType, (language, type) ->
                showLanguage(type == SOURCE_LANGUAGE ? mSourceLanguageButton : mTargetLanguageButton, language));
    }

    private void showSavedLanguages() {
        // Skipped while no input view has been built, because the buttons do not exist yet.
        if (mInputView == null) {
            return;
        }
        showLanguage(mSourceLanguageButton, PreferenceManagerCompat.getSourceLanguage(this));
        showLanguage(mTargetLanguageButton, PreferenceManagerCompat.getTargetLanguage(this));
    }

    private void showLanguage(Button button, Language language) {
        // A null language leaves the button's current text. Otherwise the text is the flag, a
        // space and the name, for example the flag followed by " French".
        if (language != null) {
            button.setText(language.getFlagEmoji() + " " + language.getName());
        }
    }
}
