package com.galdaria.xinhuo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdaria.xinhuo.R;
import com.galdaria.xinhuo.cache.CacheServer;
import com.galdaria.xinhuo.fragment.proxy.AppListFragment;
import com.galdaria.xinhuo.fragment.proxy.AppListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher apps; a tap adds the app to the apps routed through the tunnel, or takes it out.
 */
public class AppRecyclerAdapter extends RecyclerView.Adapter<AppRecyclerAdapter.Holder> {
    private final List<AppListItem> items = new ArrayList<>();

    public AppRecyclerAdapter(AppListFragment page) {
    }

    public void refresh(List<AppListItem> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppListItem item = items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.label.setText(item.label);
        holder.selected.setChecked(item.getSelected());
        holder.itemView.setOnClickListener(v -> {
            if (item.setSelected(!item.getSelected()).getSelected()) {
                CacheServer.selectedAppNames.add(item.label);
                CacheServer.selectedPackages.add(item.packageName);
            } else {
                CacheServer.selectedAppNames.remove(item.label);
                CacheServer.selectedPackages.remove(item.packageName);
            }
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final CheckBox selected;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            label = view.findViewById(R.id.tv_label);
            selected = view.findViewById(R.id.cb_selected);
        }
    }
}
