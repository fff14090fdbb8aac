package com.galdaria.xinhuo.adapter;

import com.galdaria.xinhuo.fragment.proxy.ServersCityGroupFragment;

/**
 * A province's servers; a tap selects the server.
 */
public class ServerCityGroupRecyclerAdapter extends ServerNodeRecyclerAdapter {
    public ServerCityGroupRecyclerAdapter(ServersCityGroupFragment page) {
        super(page::selectServer);
    }
}
