/*
 * Lists the servers whose title contains a keyword cut from the "title" argument, and loads once
 * while the views are set up. The load asks the native GetDetail for "servers", builds a
 * ServerNodeEntity for each matching object, replaces the adapter's data and stops the swipe
 * spinner. A JSON error shows a toast instead. The back button pops the page, and onClick does
 * nothing.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.adapter.ServerNodeRecyclerAdapter;
import com.galdaria.xinhuo.adapter.entity.ServerNodeEntity;
import com.galdaria.xinhuo.cache.CacheUser;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.databinding.FragmentServerBinding;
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
public class ServersFragment extends BaseFragment<FragmentServerBinding> implements View.OnClickListener {
    /**
     * Holds only the trimmed text before the first "(" of the title argument.
     */
    private String provinceTitle;

    private ServerNodeRecyclerAdapter serverAdapter;

    //点击事件响应
    @SingleClick
    @Override
    public void onClick(View v) {

    }

    @NonNull
    @Override
    protected FragmentServerBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot) {
        return FragmentServerBinding.inflate(inflater, container, attachToRoot);
    }

    @Override
    protected void initListeners() {
        binding.layoutTitle.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToBack();
            }
        });
    }

    @Override
    protected void initViews() {

        Bundle bundle = getArguments();
        provinceTitle = bundle.getString("title");
        // The title must contain "(". For "Jiangsu (8)" the keyword becomes "Jiangsu". Without a
        // "(", indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        provinceTitle = provinceTitle.substring(0,provinceTitle.indexOf("(")).trim();
        WidgetUtils.initRecyclerView(binding.recyclerView);
        binding.recyclerView.setAdapter(serverAdapter = new ServerNodeRecyclerAdapter(this));

        // The only load in this file, and it runs during view setup.
        loadServers();
    }



    @Override
    protected TitleBar initTitle() {
        return null;
    }

    /**
     * Public, and it rebuilds the whole list on every call.
     */
    public void loadServers()
    {

        try
        {
            Collection<ServerNodeEntity> serverNodeEntities = new ArrayList<ServerNodeEntity>();

            String servers = GetDetail(CacheUser.userId,CacheUser.token,"servers");
            JSONArray jsonArray = new JSONArray(servers);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++)
            {
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);

                String serverTitle = jsonObject.getString("serverTitle");
                // Case-sensitive substring match on the title, whereas ServersCityGroupFragment
                // matches on the province field.
                if(serverTitle.indexOf(provinceTitle) != -1) {
                    ServerNodeEntity serverNodeEntity = new ServerNodeEntity();
                    serverNodeEntity.setId(jsonObject.getInt("id"));
                    serverNodeEntity.setProvince(jsonObject.getString("province"));
                    serverNodeEntity.setCity(jsonObject.getString("city"));
                    serverNodeEntity.setServerTitle(jsonObject.getString("serverTitle"));
                    serverNodeEntity.setServerHost(jsonObject.getString("serverHost"));
                    serverNodeEntities.add(serverNodeEntity);
                }
            }

            serverAdapter.setData(serverNodeEntities);

            // The spinner is stopped only on this success path. After a JSONException it keeps its
            // current state.
            if(binding.swipeRefreshLayout != null) {
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        }
        catch (JSONException e)
        {
            // The previous list stays visible.
            XToastUtils.error("请求异常");
        }
    }

    public native String GetDetail(int userId, String token, String type);

    static {
        // Loads "util" when the class initialises, so GetDetail is bound before loadServers can
        // run.
        System.loadLibrary("util");
    }
}
