package com.galdaria.xinhuo.adapter;

import androidx.annotation.NonNull;

import com.galdaria.xinhuo.adapter.entity.ServerGroupEntity;
import com.galdaria.xinhuo.fragment.proxy.ServerProvinceGroupFragment;

/**
 * The provinces; a tap opens the province's servers.
 */
public class ServerProvinceGroupRecyclerAdapter extends RowAdapter<ServerGroupEntity> {
    private final ServerProvinceGroupFragment page;

    public ServerProvinceGroupRecyclerAdapter(ServerProvinceGroupFragment page) {
        this.page = page;
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        ServerGroupEntity group = items.get(position);
        row.show(group.getLabel(), "", v -> page.openCityGroup(group.getLabel(), group.getChildren()));
    }
}
