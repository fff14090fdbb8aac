package com.galdaria.xinhuo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdaria.xinhuo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of the server pickers, a row (layout/item_server.xml) an item: a title and a line under it.
 */
abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.Row> {
    protected final List<T> items = new ArrayList<>();

    public void setData(Collection<T> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        Row(View view) {
            super(view);
        }

        void show(String title, String sub, View.OnClickListener onClick) {
            ((TextView) itemView.findViewById(R.id.tv_title)).setText(title);
            ((TextView) itemView.findViewById(R.id.tv_sub)).setText(sub);
            itemView.setOnClickListener(onClick);
        }
    }
}
