/*
 * Shows a searchable bottom-sheet list of countries and passes the chosen one to the caller's
 * listener before closing. Each edit of the search field runs filter again over the full list
 * given to the constructor, hands the matches to the adapter and shows the empty-state view when
 * nothing matches. Choosing a country or pressing close clears the search text and dismisses the
 * sheet.
 */
package com.quadelia.TrulincoKeyboard.country;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quadelia.TrulincoKeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionBottomSheet extends BottomSheetDialogFragment {
    private List<Country> countryList;
    private CountryAdapter.OnCountrySelectedListener listener;

    private View tvDataNotFound;

    public CountrySelectionBottomSheet(List<Country> countryList, CountryAdapter.OnCountrySelectedListener listener) {
        this.countryList = countryList;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_select_country, container, false);
        // Resizing the window for the soft keyboard keeps the list and search field in view while
        // typing.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageButton btnClose = view.findViewById(R.id.btnClose);
        EditText etSearch = view.findViewById(R.id.etSearch);
        RecyclerView rvCountries = view.findViewById(R.id.rvCountries);
        tvDataNotFound = view.findViewById(R.id.tvDataNotFound);
        etSearch.setText("");

        btnClose.setOnClickListener(v -> {
            // Clearing the text fires afterTextChanged, so the list is reset to all countries
            // before the sheet closes.
            etSearch.setText("");
            dismiss();
        });

        // The adapter's listener wraps the caller's listener, so every selection also clears the
        // search and closes the sheet; the sheet still closes when the caller's listener is null.
        CountryAdapter adapter = new CountryAdapter(countryList, country -> {
            if (listener != null) listener.onCountrySelected(country);
            etSearch.setText("");
            dismiss();
        });
        rvCountries.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCountries.setAdapter(adapter);

        // Search functionality
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), adapter);
            }
        });
        // The Done key only hides the keyboard and consumes the action; any other action returns
        // false, so the field handles it as usual.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hide the keyboard
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                }

                return true;
            }
            return false;
        });

        return view;
    }

    /**
     * Always scans the unfiltered countryList, so deleting characters widens the results again.
     * Names match case-insensitively and dial codes as plain substrings, so "44" matches a dial
     * code of "+44", and an empty query keeps every country.
     */
    private void filter(String text, CountryAdapter adapter) {
        List<Country> filteredList = new ArrayList<>();
        for (Country country : countryList) {
            if (country.getName().toLowerCase().contains(text.toLowerCase()) || country.getDialCode().contains(text)) {
                filteredList.add(country);
            }
        }
        tvDataNotFound.setVisibility(filteredList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.filterList(filteredList);
    }

}
