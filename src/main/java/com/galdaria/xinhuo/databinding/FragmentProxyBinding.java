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
    public final View a;
    public final SuperTextView b;
    public final DownloadButtonProgress c;
    public final TextView d;
    public final TextView e;
    public final MarqueeTextView f;
    public final SuperTextView g;
    public final SuperTextView h;

    private FragmentProxyBinding(View root) {
        a = root;
        b = root.findViewById(R.id.app_choice);
        c = root.findViewById(R.id.btn_circular_Button_1);
        d = root.findViewById(R.id.tv_bytecount);
        e = root.findViewById(R.id.tv_state);
        f = root.findViewById(R.id.marquee);
        g = root.findViewById(R.id.tv_expire);
        h = root.findViewById(R.id.server_choice);
    }

    @NonNull
    @Override
    public View getRoot() {
        return a;
    }

    @NonNull
    public static FragmentProxyBinding c(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_proxy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentProxyBinding(root);
    }
}
