package com.galdaria.xinhuo.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdaria.xinhuo.adapter.entity.ServerGroupEntity;
import com.galdaria.xinhuo.fragment.proxy.ServerProvinceGroupFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The provinces; a tap opens the province's servers.
 */
public class ServerProvinceGroupRecyclerAdapter extends RecyclerView.Adapter<RowHolder> {
    private final ServerProvinceGroupFragment page;
    private final List<ServerGroupEntity> groups = new ArrayList<>();

    public ServerProvinceGroupRecyclerAdapter(ServerProvinceGroupFragment page) {
        this.page = page;
    }

    public void setData(Collection<ServerGroupEntity> data) {
        groups.clear();
        groups.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ServerGroupEntity group = groups.get(position);
        holder.show(group.getLabel(), "", v -> page.openCityGroup(group.getLabel(), group.getChildren()));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
