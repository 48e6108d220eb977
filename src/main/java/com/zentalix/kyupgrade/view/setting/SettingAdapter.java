/*
 * Binds a list of SettingItem objects to rows inflated from adapter_setting, each row showing the
 * item's title. A row click passes the bound item and the holder's current adapter position to the
 * listener, if one is set. The adapter keeps the list it was given and reads its size on every
 * getItemCount call.
 */
package com.zentalix.kyupgrade.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thinkerride.service.R;

import java.util.List;

import unnamed.OnItemClickListener;
import unnamed.SettingItem;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.TitleViewHolder> {
    public Context context;
    public List<SettingItem> items;
    public OnItemClickListener<SettingItem> listener;

    public SettingAdapter(Context context, List<SettingItem> items, OnItemClickListener<SettingItem> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
        SettingItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // The click listener is set again on each bind because holders are recycled; the lambda
        // captures the item bound at this moment.
        holder.itemView.setOnClickListener(v -> onItemClicked(item, holder, v));
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is used only
        // to build layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_setting, parent, false);
        return new TitleViewHolder(view);
    }

    private void onItemClicked(SettingItem item, TitleViewHolder holder, View v) {
        if (listener != null) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder is
            // being removed, and that value is passed on as-is.
            listener.onItemClick(item, holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the tv_title lookup so binding does not search the row again.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
