/*
 * Shows Language objects in a ListView, one row per language with its name beside its flag emoji.
 */
package com.quadelia.TrulincoKeyboard.translation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadelia.TrulincoKeyboard.R;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<Language> {
    public LanguageAdapter(Context context, List<Language> languages) {
        // The resource id 0 is never used for inflation, because getView inflates
        // R.layout.language_item itself.
        super(context, 0, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Language language = getItem(position);

        // Reuses a recycled row when ListView passes one and inflates a new row only when
        // convertView is null; parent supplies layout params without the row being attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_item, parent, false);
        }

        TextView languageTextView = convertView.findViewById(R.id.languageTextView);
        TextView flagTextView = convertView.findViewById(R.id.flagEmojiTextView);

        languageTextView.setText(language.getName());
        flagTextView.setText(language.getFlagEmoji()); // Set flag emoji

        return convertView;
    }
}
