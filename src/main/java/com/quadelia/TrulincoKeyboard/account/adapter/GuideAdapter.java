/*
 * Feeds a RecyclerView with numbered guide steps, one row per GuidDTO, inflated from
 * guide_list_design. Each bind fills the title and description and numbers the row from 1. It also
 * shows or hides the connector views above and below the row depending on its position.
 */
package com.quadelia.TrulincoKeyboard.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.models.GuidDTO;

import java.util.ArrayList;

public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.MyViewHolder> {
    Context mContext;
    /**
     * The list is read by position on every bind, and its size is the item count.
     */
    ArrayList<GuidDTO> guidDTOS;

    public GuideAdapter(Context mContext, ArrayList<GuidDTO> guidDTOS) {
        this.mContext = mContext;
        this.guidDTOS = guidDTOS;
    }

    @Override
    public GuideAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_list_design, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuideAdapter.MyViewHolder holder, final int position) {

        holder.tvTitle.setText(guidDTOS.get(position).getTitle());
        holder.tvDescription.setText(guidDTOS.get(position).getDescription());
        // The shown number is one more than the position, e.g. position 0 shows "1" and position 6
        // shows "7".
        holder.tvItem.setText(String.valueOf(position+1));

        // Both branches set the visibility, because a recycled holder keeps the state from its
        // previous row. Only the first row hides its top connector.
        if(position == 0){
            holder.viewTop.setVisibility(View.INVISIBLE);
        }else{
            holder.viewTop.setVisibility(View.VISIBLE);
        }

        // The bottom connector is hidden only at position 6, the seventh row, whatever the list's
        // size; every other position shows it.
        if(position == 6){
            holder.viewBottom.setVisibility(View.INVISIBLE);
        }else{
            holder.viewBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return guidDTOS.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        TextView tvItem;
        View viewBottom;
        View viewTop;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvItem = view.findViewById(R.id.tvItem);
            viewBottom = view.findViewById(R.id.viewBottom);
            viewTop = view.findViewById(R.id.viewTop);
        }
    }
}
