/*
 * Feeds a RecyclerView with one row per Feature. Each row is inflated from feature_item. The
 * ViewHolder looks up the name and quantity text views once, and onBindViewHolder fills them for
 * the Feature at the given position.
 */
package com.quadelia.TrulincoKeyboard.account.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.models.Feature;

import java.util.List;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.ViewHolder> {

    /**
     * The list is kept by reference. If it changes later, the RecyclerView only shows that once it
     * has been notified through the adapter's notify methods.
     */
    private List<Feature> features;

    public FeaturesAdapter(List<Feature> features) {
        this.features = features;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself;
        // passing parent still lets the row's layout params be resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feature_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Feature feature = features.get(position);

        // Set text for feature name and quantity
        holder.featureName.setText(feature.getName());
        // The quantity is turned into a string before setText, so the row shows the number itself
        // rather than having it treated as a resource id.
        holder.featureQuantity.setText(String.valueOf(feature.getQuantity()));
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    /**
     * The lookups run once per holder, so rebinding a recycled row does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView featureName;
        public TextView featureQuantity;

        public ViewHolder(View itemView) {
            super(itemView);

            featureName = itemView.findViewById(R.id.feature_name);
            featureQuantity = itemView.findViewById(R.id.feature_qty);
        }
    }
}
