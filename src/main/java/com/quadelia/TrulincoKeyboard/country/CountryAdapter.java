/*
 * Binds a list of countries to RecyclerView rows that show flag, name and dial code, and reports a
 * tapped row's Country to the listener. filterList swaps the list the adapter reads from, so
 * getItemCount and binding follow the latest list passed in.
 */
package com.quadelia.TrulincoKeyboard.country;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadelia.TrulincoKeyboard.R;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    private List<Country> countryList;
    private OnCountrySelectedListener listener;

    public CountryAdapter(List<Country> countryList, OnCountrySelectedListener listener) {
        this.countryList = countryList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        Country country = countryList.get(position);
        holder.tvFlag.setText(country.getFlag());
        holder.tvCountryName.setText(country.getName());
        holder.tvDialCode.setText(country.getDialCode());

        // The lambda captures this row's Country, so each rebind of the holder installs a fresh
        // listener instead of keeping an old position; with a null listener, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onCountrySelected(country);
        });
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    // Filter function
    public void filterList(List<Country> filteredList) {
        // Keeps the given list by reference without copying it, and notifyDataSetChanged makes
        // every visible row rebind from it.
        this.countryList = filteredList;
        notifyDataSetChanged();
    }

    /**
     * Looks up the three text views once per inflated row, so binding only has to set text.
     */
    static class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView tvFlag, tvCountryName, tvDialCode;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFlag = itemView.findViewById(R.id.tvFlag);
            tvCountryName = itemView.findViewById(R.id.tvCountryName);
            tvDialCode = itemView.findViewById(R.id.tvDialCode);
        }
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }
}
