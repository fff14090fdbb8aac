/*
 * Wraps the title bar's back button and title text. inflate builds a fresh layout_title, while
 * bind wraps one that was already inflated as part of a larger layout. The screen bindings use
 * bind on their included title view.
 */
package com.galdaria.xinhuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.galdaria.xinhuo.R;

/**
 * View binding of layout/layout_title.xml.
 */
public final class LayoutTitleBinding implements ViewBinding {
    private final View rootView;
    public final TextView btnBack;
    public final TextView tvTitle;

    private LayoutTitleBinding(View root) {
        rootView = root;
        // Lookups start at the given root, so with bind these fields refer to views inside that
        // one title bar.
        btnBack = root.findViewById(R.id.btn_back);
        tvTitle = root.findViewById(R.id.tv_title);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutTitleBinding(root);
    }

    @NonNull
    public static LayoutTitleBinding bind(@NonNull View root) {
        // Does no inflation. If the given view holds no btn_back or tv_title, the matching field
        // is null.
        return new LayoutTitleBinding(root);
    }
}
