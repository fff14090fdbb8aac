/*
 * Inflates fragment_applist and looks up its views once, in the constructor, so callers reach the
 * title bar and the list through fields. The title bar is an included layout wrapped in its own
 * LayoutTitleBinding.
 */
package com.galdaria.xinhuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galdaria.xinhuo.R;

/**
 * View binding of layout/fragment_applist.xml.
 */
public final class FragmentApplistBinding implements ViewBinding {
    private final View rootView;
    public final LayoutTitleBinding layoutTitle;
    public final RecyclerView recyclerView;

    private FragmentApplistBinding(View root) {
        rootView = root;
        // The included view with id layout_title goes to LayoutTitleBinding.bind, which finds the
        // back button and title inside it.
        layoutTitle = LayoutTitleBinding.bind(root.findViewById(R.id.layout_title));
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentApplistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root, but parent still supplies its layout params. The
        // root is added to parent by hand only when asked.
        View root = inflater.inflate(R.layout.fragment_applist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentApplistBinding(root);
    }
}
