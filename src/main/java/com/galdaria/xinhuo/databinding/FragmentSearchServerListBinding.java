/*
 * Inflates fragment_search_server_list and keeps the search box, its cancel text and the results
 * list as fields. The included title bar is wrapped in a LayoutTitleBinding. Every lookup runs
 * once, in the constructor.
 */
package com.galdaria.xinhuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galdaria.xinhuo.R;

/**
 * View binding of layout/fragment_search_server_list.xml.
 */
public final class FragmentSearchServerListBinding implements ViewBinding {
    private final View rootView;
    public final LayoutTitleBinding layoutTitle;
    public final EditText etSearch;
    public final TextView txtSearchCancel;
    public final RecyclerView recyclerView;

    private FragmentSearchServerListBinding(View root) {
        rootView = root;
        // bind receives the included root found by id layout_title, and the nested binding
        // searches only within that view.
        layoutTitle = LayoutTitleBinding.bind(root.findViewById(R.id.layout_title));
        etSearch = root.findViewById(R.id.et_search);
        txtSearchCancel = root.findViewById(R.id.txt_search_cancel);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSearchServerListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent gives the root its layout params. The root is added to parent only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_search_server_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentSearchServerListBinding(root);
    }
}
