package com.quadelia.TrulincoKeyboard.account.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.models.Product;

import java.util.List;

/**
 * Lists the store plans, one row each with title and price. Tapping a row selects it; the
 * selected row is marked and its sku is returned by getSelectedSku.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference; changes to it show after a notify call.
     */
    private final List<Product> products;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ProductAdapter(List<Product> products) {
        this.products = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product product = products.get(position);
        holder.tvProductTitle.setText(product.getTitle());
        holder.tvProductPrice.setText(product.getPrice());

        // The row's background (item_product.xml) marks the selected state. It is set on every
        // bind because recycled rows keep the last state they were given.
        holder.itemView.setSelected(position == selectedPosition);

        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION || clicked == selectedPosition) return;
            int previous = selectedPosition;
            selectedPosition = clicked;
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
            notifyItemChanged(clicked);
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * The selected plan's sku, or null while no row is selected.
     */
    public String getSelectedSku() {
        if (selectedPosition < 0 || selectedPosition >= products.size()) return null;
        return products.get(selectedPosition).getSku();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductTitle;
        TextView tvProductPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            tvProductTitle = itemView.findViewById(R.id.tvProductTitle);
            tvProductPrice = itemView.findViewById(R.id.tvProductPrice);
        }
    }
}
