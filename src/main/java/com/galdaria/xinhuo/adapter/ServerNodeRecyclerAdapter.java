package com.galdaria.xinhuo.adapter;

import androidx.annotation.NonNull;

import com.galdaria.xinhuo.adapter.entity.ServerNodeEntity;
import com.galdaria.xinhuo.fragment.proxy.SearchServerListFragment;
import com.galdaria.xinhuo.fragment.proxy.ServersFragment;

import java.util.function.BiConsumer;

/**
 * Servers by title and city; a tap selects the server where the page offers that.
 */
public class ServerNodeRecyclerAdapter extends RowAdapter<ServerNodeEntity> {
    private final BiConsumer<Integer, String> onSelect;

    public ServerNodeRecyclerAdapter(SearchServerListFragment page) {
        this(page::selectServer);
    }

    public ServerNodeRecyclerAdapter(ServersFragment page) {
        this((id, title) -> { });
    }

    protected ServerNodeRecyclerAdapter(BiConsumer<Integer, String> onSelect) {
        this.onSelect = onSelect;
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        ServerNodeEntity server = items.get(position);
        row.show(server.getServerTitle(), server.getProvince() + " " + server.getCity(),
                v -> onSelect.accept(server.getId(), server.getServerTitle()));
    }
}
