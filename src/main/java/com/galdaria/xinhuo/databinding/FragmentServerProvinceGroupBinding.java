/*
 * Inflates fragment_server_province_group and keeps the title bar, a search control, the refresh
 * container and the list as fields, each found once by id. The title bar is wrapped through
 * LayoutTitleBinding.bind on the included view.
 */
package com.galdaria.xinhuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.galdaria.xinhuo.R;

/**
 * View binding of layout/fragment_server_province_group.xml.
 */
public final class FragmentServerProvinceGroupBinding implements ViewBinding {
    private final View rootView;
    public final LayoutTitleBinding layoutTitle;
    public final TextView btnSearch;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView recyclerView;

    private FragmentServerProvinceGroupBinding(View root) {
        rootView = root;
        layoutTitle = LayoutTitleBinding.bind(root.findViewById(R.id.layout_title));
        // The search control is a TextView found directly in this layout, outside the included
        // title bar.
        btnSearch = root.findViewById(R.id.btn_search);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentServerProvinceGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so parent supplies layout params. The root is added to parent only
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_server_province_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentServerProvinceGroupBinding(root);
    }
}
