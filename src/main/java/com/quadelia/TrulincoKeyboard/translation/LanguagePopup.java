/*
 * Shows a searchable language picker in a focusable popup sized to the keyboard, and opens it as
 * soon as it is constructed. Languages load once from the languages.json asset into a master list,
 * while a second, filtered list backs the adapter and is rebuilt on each search change. Tapping a
 * row saves that language as source or target, notifies the listener and dismisses the popup.
 */
package com.quadelia.TrulincoKeyboard.translation;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.Utils;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.keyboard.Keyboard;
import com.quadelia.TrulincoKeyboard.latin.InputView;
import com.quadelia.TrulincoKeyboard.latin.RichInputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class LanguagePopup {
    private Context mContext;
    private Keyboard mKeyboard;
    private final InputView mCurrentInputView;

    private List<Language> mLanguageList;

    private List<Language> mFilteredLanguageList;
    private LanguageAdapter mAdapter;
    private OnLanguageSelectedListener mListener;
    private RichInputMethodManager mRichImm;


    /**
     * Both lists must exist before showLanguageDialog runs at the end, since the adapter and the
     * click handler read mFilteredLanguageList; that list starts as a full copy of the master
     * list.
     */
    public LanguagePopup(Context context, InputView currentInputView, Keyboard keyboard, int languageType, OnLanguageSelectedListener listener) {
        mContext = context;
        mKeyboard = keyboard;
        mCurrentInputView = currentInputView;

        mLanguageList = getLanguagesFromJson();
        mFilteredLanguageList = new ArrayList<>(mLanguageList);
        mListener = listener;

        RichInputMethodManager.init(context);
        mRichImm = RichInputMethodManager.getInstance();
        showLanguageDialog(languageType);
    }

    private void showLanguageDialog(int languageType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.language_selection_dialog, null);

        // With no keyboard nothing is shown, because its occupied size sets the popup size: a 1080
        // by 700 keyboard gives a popup 1080 wide and 800 tall.
        if (mKeyboard != null) {
            int popupWidth = mKeyboard.mOccupiedWidth;
            int popupHeight = mKeyboard.mOccupiedHeight + 100;

            PopupWindow popupWindow = new PopupWindow(view, popupWidth, popupHeight);
            popupWindow.setFocusable(true);

            TextView headingTextView = view.findViewById(R.id.headingTextView);
            ListView languageListView = view.findViewById(R.id.languageListView);
            ImageButton backButton = view.findViewById(R.id.backButton);
            EditText searchEditText = view.findViewById(R.id.searchEditText);
            ImageButton clearButton = view.findViewById(R.id.clearButton);
            headingTextView.setText("Select a Language");


            // The adapter is built on mFilteredLanguageList itself, so filterLanguages changes the
            // rows by rewriting that list in place.
            mAdapter = new LanguageAdapter(mContext, mFilteredLanguageList);
            languageListView.setAdapter(mAdapter);

            languageListView.setOnItemClickListener((parent, view1, position, id) -> {
                // position indexes the filtered list, which is the one on screen, not the master
                // list.
                Language selectedLanguage = mFilteredLanguageList.get(position);
                // A value of 1 saves the source language and any other value saves the target,
                // stored as toString output so that Language.fromString can read it back.
                if (languageType == 1) {
                    PreferenceManagerCompat.saveSourceLanguage(mContext, selectedLanguage.toString());

                } else {
                    PreferenceManagerCompat.saveTargetLanguage(mContext, selectedLanguage.toString());
                }
                // Notify listener
                if (mListener != null) {
                    mListener.onLanguageSelected(selectedLanguage, languageType);
                }

                popupWindow.dismiss();
            });

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is visible only while the query is non-empty, and every
                    // change filters the list again.
                    clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                    filterLanguages(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Emptying the field also fires onTextChanged, which hides the button and filters; the
            // direct call then restores the full list again.
            clearButton.setOnClickListener(v -> {
                searchEditText.setText("");
                filterLanguages("");
            });

            backButton.setOnClickListener(v -> popupWindow.dismiss());

            popupWindow.showAtLocation(mCurrentInputView.getRootView(), Gravity.BOTTOM, 0, 0);

        }
    }

    /**
     * An empty query restores every language; otherwise only names containing the query, ignoring
     * case, are kept, so "an" keeps "Spanish" and "German".
     */
    private void filterLanguages(String query) {
        mFilteredLanguageList.clear();

        if (TextUtils.isEmpty(query)) {
            mFilteredLanguageList.addAll(mLanguageList);
        } else {
            for (Language language : mLanguageList) {
                if (language.getName().toLowerCase().contains(query.toLowerCase())) {
                    mFilteredLanguageList.add(language);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Any failure reading or parsing the asset is printed and leaves an empty list, so the picker
     * opens with no rows.
     */
    private List<Language> getLanguagesFromJson() {
        List<Language> languages = new ArrayList<>();
        try {
            String json = Utils.loadJSONFromAsset("languages.json", mContext);
            languages = new Gson().fromJson(json, new TypeToken<List<Language>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return languages;
    }

    /**
     * Called once per tap with the chosen language and the same languageType the popup was opened
     * with.
     */
    public interface OnLanguageSelectedListener {
        void onLanguageSelected(Language language, int languageType);
    }


}
