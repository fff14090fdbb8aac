package com.galdaria.xinhuo.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdaria.xinhuo.adapter.entity.ServerNodeEntity;
import com.galdaria.xinhuo.fragment.proxy.SearchServerListFragment;
import com.galdaria.xinhuo.fragment.proxy.ServersFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Servers by title and city; a tap selects the server where the page offers that.
 */
public class ServerNodeRecyclerAdapter extends RecyclerView.Adapter<RowHolder> {
    private final BiConsumer<Integer, String> onSelect;
    private final List<ServerNodeEntity> servers = new ArrayList<>();

    public ServerNodeRecyclerAdapter(SearchServerListFragment page) {
        this(page::selectServer);
    }

    public ServerNodeRecyclerAdapter(ServersFragment page) {
        this((id, title) -> { });
    }

    protected ServerNodeRecyclerAdapter(BiConsumer<Integer, String> onSelect) {
        this.onSelect = onSelect;
    }

    public void setData(Collection<ServerNodeEntity> data) {
        servers.clear();
        servers.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ServerNodeEntity server = servers.get(position);
        holder.show(server.getServerTitle(), server.getProvince() + " " + server.getCity(),
                v -> onSelect.accept(server.getId(), server.getServerTitle()));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }
}
