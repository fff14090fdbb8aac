/*
 * Lists the servers of one province, taking the province from the "title" argument, and lets the
 * user pull to reload. Each load asks the native GetDetail for "servers", keeps the objects whose
 * province text occurs within that title, and replaces the adapter's data. The spinner stops in
 * finally. selectServer stores the chosen node in the static CacheServer fields, reports it
 * through SyncServerRecent and pops this page and the one below it.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.adapter.ServerCityGroupRecyclerAdapter;
import com.galdaria.xinhuo.adapter.entity.ServerNodeEntity;
import com.galdaria.xinhuo.cache.CacheServer;
import com.galdaria.xinhuo.cache.CacheUser;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.databinding.FragmentServerCityGroupBinding;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Page(anim = CoreAnim.none)
public class ServersCityGroupFragment extends BaseFragment<FragmentServerCityGroupBinding> implements View.OnClickListener {

    /**
     * Stays empty until initViews reads the "title" argument.
     */
    private String provinceName = "";

    private ServerCityGroupRecyclerAdapter serverAdapter;


    @NonNull
    @Override
    protected FragmentServerCityGroupBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot) {
        return FragmentServerCityGroupBinding.inflate(inflater, container, attachToRoot);
    }

    @Override
    protected TitleBar initTitle() {
        return null;
    }

    @Override
    protected void initViews()
    {

        // The arguments must exist. A missing Bundle throws NullPointerException here.
        Bundle bundle = getArguments();
        this.provinceName = bundle.getString("title");

        WidgetUtils.initRecyclerView(binding.recyclerView);
        binding.recyclerView.setAdapter(serverAdapter = new ServerCityGroupRecyclerAdapter(this));


        binding.layoutTitle.tvTitle.setText(this.provinceName);

    }

    @Override
    protected void initListeners() {

        binding.layoutTitle.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    popToBack();
            }
        });
        binding.swipeRefreshLayout.setOnRefreshListener(() -> loadServers());
        refreshServers();
    }

    /**
     * Left empty: the back button has its own listener, and no other view here is wired to this
     * method.
     */
    @SingleClick
    @Override
    public void onClick(View v)
    {


    }

    private void loadServers() {

        try
        {
            // The full server list is fetched on every load and then filtered locally.
            String servers = GetDetail(CacheUser.userId,CacheUser.token,"servers");
            JSONArray jsonArray = new JSONArray(servers);
            Collection<ServerNodeEntity> serverNodeEntities = new ArrayList<ServerNodeEntity>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String province = jsonObject.getString("province");
                // The test is the reverse of the search page's: the row's province must occur
                // inside the page title. A title of "Hubei (4)" keeps province "Hubei". An empty
                // province matches every title, because indexOf("") is 0.
                if(provinceName.indexOf(province) != -1) {
                    ServerNodeEntity serverNodeEntity = new ServerNodeEntity();
                    serverNodeEntity.setId(jsonObject.getInt("id"));
                    serverNodeEntity.setProvince(jsonObject.getString("province"));
                    serverNodeEntity.setCity(jsonObject.getString("city"));
                    serverNodeEntity.setServerTitle(jsonObject.getString("serverTitle"));
                    serverNodeEntity.setServerHost(jsonObject.getString("serverHost"));
                    serverNodeEntities.add(serverNodeEntity);
                }
            }

            // Reached only when the whole array parses. A JSONException keeps the old list; the
            // spinner stops either way.
            serverAdapter.setData(serverNodeEntities);
        }
        catch (JSONException e)
        {
            XToastUtils.error("请求异常");
        }
        finally
        {
            if(binding.swipeRefreshLayout != null) {
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        }

    }
    // 刷新分组列表
    private void refreshServers()
    {
        // The spinner is shown before the first load. loadServers clears it when the load ends.
        binding.swipeRefreshLayout.setRefreshing(true);
        loadServers();
    }

    /**
     * Same steps as SearchServerListFragment.selectServer. The two pops remove this page and the
     * province page that opened it.
     */
    public void selectServer(int serverNodeId,String title) {
        CacheServer.id = serverNodeId;
        CacheServer.title = title;
        SyncServerRecent(CacheUser.userId,serverNodeId);
        popToBack();
        popToBack();
    }

    public native void SyncServerRecent(int userId,int serverNodeId);

    public native String GetDetail(int userId, String token, String type);

    static {
        // Runs once when the class initialises, before any of the native methods above can be
        // called.
        System.loadLibrary("util");
    }

}
