/*
 * Inflates fragment_register and keeps the sign-up form's inputs, buttons, checkbox and links as
 * fields, plus a back control and a web view. All lookups run once in the constructor. Unlike the
 * list screens, this layout's back control is found directly rather than through an included title
 * binding.
 */
package com.galdaria.xinhuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.galdaria.xinhuo.R;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;

/**
 * View binding of layout/fragment_register.xml.
 */
public final class FragmentRegisterBinding implements ViewBinding {
    private final View rootView;
    public final TextView btnBack;
    public final WebView webView;
    public final MaterialEditText etAccount;
    public final MaterialEditText etPassword;
    public final MaterialEditText etPhoneNumber;
    public final MaterialEditText etImageCode;
    public final ImageView ivImage;
    public final MaterialEditText etVerifyCode;
    public final Button btnSendPhoneCode;
    public final CheckBox cbProtocol;
    public final Button btnRegister;
    public final TextView tvForgetPassword;
    public final TextView tvOtherAction;

    private FragmentRegisterBinding(View root) {
        rootView = root;
        // btn_back is looked up in this layout itself and typed as a TextView, not taken from a
        // LayoutTitleBinding.
        btnBack = root.findViewById(R.id.btn_back);
        webView = root.findViewById(R.id.web_view);
        etAccount = root.findViewById(R.id.et_account);
        etPassword = root.findViewById(R.id.et_password);
        etPhoneNumber = root.findViewById(R.id.et_phone_number);
        etImageCode = root.findViewById(R.id.et_image_code);
        // The code image and the code inputs are separate lookups, and any id the layout lacks
        // leaves its field null.
        ivImage = root.findViewById(R.id.iv_image);
        etVerifyCode = root.findViewById(R.id.et_verify_code);
        btnSendPhoneCode = root.findViewById(R.id.btn_send_phone_code);
        cbProtocol = root.findViewById(R.id.cb_protocol);
        btnRegister = root.findViewById(R.id.btn_register);
        tvForgetPassword = root.findViewById(R.id.tv_forget_password);
        tvOtherAction = root.findViewById(R.id.tv_other_action);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only for layout params. The root is added to parent only when
        // attachToParent is true, and otherwise the caller must attach it.
        View root = inflater.inflate(R.layout.fragment_register, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentRegisterBinding(root);
    }
}
