package com.galdaria.xinhuo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdaria.xinhuo.R;

/**
 * A row of the server lists (layout/item_server.xml): a title and a line under it.
 */
class RowHolder extends RecyclerView.ViewHolder {
    final TextView title;
    final TextView sub;

    RowHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false));
        title = itemView.findViewById(R.id.tv_title);
        sub = itemView.findViewById(R.id.tv_sub);
    }

    void show(String titleText, String subText, View.OnClickListener onClick) {
        title.setText(titleText);
        sub.setText(subText);
        itemView.setOnClickListener(onClick);
    }
}
