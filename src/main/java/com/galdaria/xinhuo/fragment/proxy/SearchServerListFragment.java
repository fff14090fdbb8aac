/*
 * Lets the user type a keyword and lists the server nodes whose title contains it, then records a
 * chosen node and leaves. Each text change calls the native GetDetail for the "servers" JSON
 * array, builds a ServerNodeEntity for each matching object and replaces the adapter's data.
 * Clearing the field empties the list. selectServer writes the chosen node into the static
 * CacheServer fields, passes its id to the native SyncServerRecent and pops two pages. The static
 * block loads the "util" library, which backs the native methods.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.R;
import com.galdaria.xinhuo.adapter.ServerNodeRecyclerAdapter;
import com.galdaria.xinhuo.adapter.entity.ServerNodeEntity;
import com.galdaria.xinhuo.cache.CacheServer;
import com.galdaria.xinhuo.cache.CacheUser;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.databinding.FragmentSearchServerListBinding;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.utils.KeyboardUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Page(anim = CoreAnim.none)
public class SearchServerListFragment extends BaseFragment<FragmentSearchServerListBinding> implements View.OnClickListener {

    /**
     * Created in initViews with this fragment as its argument. Every search result, including the
     * empty list, goes through its setData.
     */
    private ServerNodeRecyclerAdapter serverAdapter;

    @NonNull
    @Override
    protected FragmentSearchServerListBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot) {
        return FragmentSearchServerListBinding.inflate(inflater, container, attachToRoot);
    }

    @Override
    protected TitleBar initTitle() {
        binding.layoutTitle.tvTitle.setText("搜索");
        return null;
    }

    @Override
    protected void initViews() {

        // Focus plus a forced soft keyboard let the user type as soon as the page opens.
        binding.etSearch.requestFocus();
        KeyboardUtils.showSoftInputForce(getActivity());

        WidgetUtils.initRecyclerView(binding.recyclerView);
        binding.recyclerView.setAdapter(serverAdapter = new ServerNodeRecyclerAdapter(this));

        binding.layoutTitle.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToBack();
            }
        });

    }

    @Override
    protected void initListeners() {
        binding.txtSearchCancel.setOnClickListener(this);
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // charSequence is the field's whole new text, not just the change, so each
                // keystroke searches from scratch: typing "ab" runs one search for "a" and then
                // one for "ab".
                if(!charSequence.toString().isEmpty())
                {
                    filterServers(charSequence.toString());
                }
                else
                {
                    // An empty field shows no rows instead of every server, and it skips the
                    // native call.
                    ArrayList<ServerNodeEntity> serverNodeEntities = new ArrayList<ServerNodeEntity>();
                    serverAdapter.setData(serverNodeEntities);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_search_cancel) {

            popToBack();
        }
    }

    /**
     * Other pages read the static CacheServer fields, so the choice outlives this fragment. The
     * two pops remove this search page and the page that opened it.
     */
    public void selectServer(int serverNodeId,String title) {
        CacheServer.id = serverNodeId;
        CacheServer.title = title;
        SyncServerRecent(CacheUser.userId,serverNodeId);
        popToBack();
        popToBack();
    }

    public native void SyncServerRecent(int userId,int serverNodeId);

    /**
     * Called with type "servers". The result is parsed as a JSON array of server objects.
     */
    public native String GetDetail(int userId, String token, String type);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 9999 and RESULT_OK is consumed here and not passed on. Every
        // other result goes to the superclass.
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nothing is cached between calls, so every keystroke fetches and parses the full server array
     * again.
     */
    private void filterServers(String keyword) {

        try
        {

            Collection<ServerNodeEntity> serverNodeEntities = new ArrayList<ServerNodeEntity>();

            String servers = GetDetail(CacheUser.userId,CacheUser.token,"servers");
            JSONArray jsonArray = new JSONArray(servers);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++)
            {
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                if(keyword.isEmpty()) {
                    ServerNodeEntity serverNodeEntity = new ServerNodeEntity();
                    // getInt and getString throw JSONException when a key is missing, which
                    // abandons the whole search at the catch.
                    serverNodeEntity.setId(jsonObject.getInt("id"));
                    serverNodeEntity.setProvince(jsonObject.getString("province"));
                    serverNodeEntity.setCity(jsonObject.getString("city"));
                    serverNodeEntity.setServerTitle(jsonObject.getString("serverTitle"));
                    serverNodeEntity.setServerHost(jsonObject.getString("serverHost"));
                    serverNodeEntities.add(serverNodeEntity);
                }
                else {
                    String serverTitle = jsonObject.getString("serverTitle");
                    // Case-sensitive substring match on the title. The keyword "East" keeps
                    // "East-02" but not "east-02".
                    if(serverTitle.indexOf(keyword) != -1) {
                        ServerNodeEntity serverNodeEntity = new ServerNodeEntity();
                        serverNodeEntity.setId(jsonObject.getInt("id"));
                        serverNodeEntity.setProvince(jsonObject.getString("province"));
                        serverNodeEntity.setCity(jsonObject.getString("city"));
                        serverNodeEntity.setServerTitle(jsonObject.getString("serverTitle"));
                        serverNodeEntity.setServerHost(jsonObject.getString("serverHost"));
                        serverNodeEntities.add(serverNodeEntity);
                    }
                }
            }

            // Reached only if every element parsed. After a JSONException the rows from the
            // previous keystroke stay.
            serverAdapter.setData(serverNodeEntities);
        }
        catch (JSONException e)
        {
            XToastUtils.error("请求异常");
        }

    }

    static {
        System.loadLibrary("util");
    }

}
