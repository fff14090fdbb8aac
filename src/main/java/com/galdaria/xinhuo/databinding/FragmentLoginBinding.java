/*
 * Inflates fragment_login and keeps its two text inputs, the login button and the forget-password
 * text as fields. Each field is looked up once by id, and getRoot returns the inflated tree.
 */
package com.galdaria.xinhuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.galdaria.xinhuo.R;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;

/**
 * View binding of layout/fragment_login.xml.
 */
public final class FragmentLoginBinding implements ViewBinding {
    private final View rootView;
    public final MaterialEditText etUsername;
    public final MaterialEditText etPassword;
    public final Button btnLogin;
    public final TextView tvForgetPassword;

    private FragmentLoginBinding(View root) {
        rootView = root;
        // findViewById gives null for an id the layout lacks, and the field then stays null.
        etUsername = root.findViewById(R.id.et_username);
        etPassword = root.findViewById(R.id.et_password);
        btnLogin = root.findViewById(R.id.btn_login);
        tvForgetPassword = root.findViewById(R.id.tv_forget_password);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies the root's layout params even though the inflater does not attach it.
        // The root joins parent only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentLoginBinding(root);
    }
}
