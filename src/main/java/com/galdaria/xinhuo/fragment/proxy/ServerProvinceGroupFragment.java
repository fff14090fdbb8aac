/*
 * Shows the province groups of servers and opens either a group's city page or the search page.
 * initListeners shows the swipe spinner and loads at once, and a pull runs the same load. Each
 * load asks the native GetDetail for "province_group", turns each object's label and children into
 * a ServerGroupEntity, and replaces the adapter's data. It stops the spinner in finally, whether
 * the load succeeded, failed or came back empty. openCityGroup passes a title and node to
 * ServersCityGroupFragment in a Bundle.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.adapter.ServerProvinceGroupRecyclerAdapter;
import com.galdaria.xinhuo.adapter.entity.ServerGroupEntity;
import com.galdaria.xinhuo.cache.CacheUser;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.databinding.FragmentServerProvinceGroupBinding;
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
public class ServerProvinceGroupFragment extends BaseFragment<FragmentServerProvinceGroupBinding> implements View.OnClickListener {

    /**
     * The swipe spinner cycles through these five colors. They are set once in initViews.
     */
    private static final int[] groupColors = {

            0xff0099CC,0xffff4444,0xff669900,0xffAA66CC,0xffFF8800
    };

    private ServerProvinceGroupRecyclerAdapter provinceAdapter;

    @NonNull
    @Override
    protected FragmentServerProvinceGroupBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot) {
        setPageName("ServerProvinceGroupFragment");
        return FragmentServerProvinceGroupBinding.inflate(inflater, container, attachToRoot);
    }

    @Override
    protected TitleBar initTitle() {
        binding.layoutTitle.tvTitle.setText("线路节点");
        return null;
    }

    @Override
    protected void initViews() {
        WidgetUtils.initRecyclerView(binding.recyclerView);
        binding.recyclerView.setAdapter(provinceAdapter = new ServerProvinceGroupRecyclerAdapter(this));
        binding.swipeRefreshLayout.setColorSchemeColors(groupColors);

        binding.layoutTitle.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToBack();
            }
        });
    }

    /**
     * Left empty, so pages opened from here cause no reload. The list reloads only on a pull.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    private void loadProvinceGroups()
    {

        try
        {

            String groups = GetDetail(CacheUser.userId, CacheUser.token, "province_group");
            // An empty response returns before parsing, because new JSONArray("") would throw. The
            // current list stays as it is, and the spinner stops in finally.
            if(groups.isEmpty()) {
                return;
            }

            JSONArray jsonArray = new JSONArray(groups);
            Collection<ServerGroupEntity> ServerGroupEntities = new ArrayList<ServerGroupEntity>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ServerGroupEntity serverGroupEntity = new ServerGroupEntity();
                serverGroupEntity.setLabel(jsonObject.getString("label"));
                // getString also returns a non-string value, such as a nested array, as its JSON
                // text, so children is always kept as one string.
                serverGroupEntity.setChildren(jsonObject.getString("children"));

                ServerGroupEntities.add(serverGroupEntity);
            }

            // The list is replaced only after every object parsed. A JSONException leaves the
            // earlier groups on screen.
            provinceAdapter.setData(ServerGroupEntities);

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

    /**
     * Used for the first load, when nothing has shown the spinner yet. A pull gesture shows the
     * spinner itself and calls loadProvinceGroups directly.
     */
    private void refreshProvinceGroups()
    {
        // 获取分组列表
        binding.swipeRefreshLayout.setRefreshing(true);
        loadProvinceGroups();
    }

    @Override
    protected void initListeners() {

        binding.btnSearch.setOnClickListener(this);
        binding.swipeRefreshLayout.setOnRefreshListener(() -> loadProvinceGroups());

        // Runs once during setup, after the refresh listener is already in place.
        refreshProvinceGroups();

    }

    //点击事件响应
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.btnSearch.getId()) {

            // SearchServerListFragment.selectServer pops twice, which removes the search page and
            // this one.
            openPage(SearchServerListFragment.class);
        }
    }

    public void openCityGroup(String title,String node)
    {
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("node",node);
        // ServersCityGroupFragment reads "title" as its province name. It uses that name both as
        // its heading and as its filter.
        openPage(ServersCityGroupFragment.class,bundle);
    }

    public native String GetDetail(int userId, String token, String type);

    static {
        System.loadLibrary("util");
    }

}
