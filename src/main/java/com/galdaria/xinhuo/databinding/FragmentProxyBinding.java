/*
 * Inflates fragment_proxy and holds its views as fields: the selection rows, the circular progress
 * button, the byte-count and state texts, the marquee and the expiry row. Every lookup happens
 * once in the constructor, so the fields point at these views for the binding's whole life.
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
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.xuexiang.xui.widget.textview.MarqueeTextView;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

/**
 * View binding of layout/fragment_proxy.xml.
 */
public final class FragmentProxyBinding implements ViewBinding {
    private final View rootView;
    public final SuperTextView appChoice;
    public final DownloadButtonProgress btnCircularButton1;
    public final TextView tvBytecount;
    public final TextView tvState;
    public final MarqueeTextView marquee;
    public final SuperTextView tvExpire;
    public final SuperTextView serverChoice;

    private FragmentProxyBinding(View root) {
        rootView = root;
        appChoice = root.findViewById(R.id.app_choice);
        // The id keeps its capital letter, btn_circular_Button_1, and must match the layout
        // exactly.
        btnCircularButton1 = root.findViewById(R.id.btn_circular_Button_1);
        tvBytecount = root.findViewById(R.id.tv_bytecount);
        tvState = root.findViewById(R.id.tv_state);
        marquee = root.findViewById(R.id.marquee);
        tvExpire = root.findViewById(R.id.tv_expire);
        serverChoice = root.findViewById(R.id.server_choice);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentProxyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and then added to parent only when attachToParent is true, so the
        // views are built the same way in both cases.
        View root = inflater.inflate(R.layout.fragment_proxy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentProxyBinding(root);
    }
}
