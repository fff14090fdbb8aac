/*
 * Inflates fragment_reset_pwd and keeps the reset form's inputs, code image and single button as
 * fields. All are found once in the constructor, after which getRoot returns the inflated tree.
 */
package com.galdaria.xinhuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.galdaria.xinhuo.R;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;

/**
 * View binding of layout/fragment_reset_pwd.xml.
 */
public final class FragmentResetPwdBinding implements ViewBinding {
    private final View rootView;
    public final MaterialEditText etAccount;
    public final MaterialEditText etPhoneNumber;
    public final MaterialEditText etImageCode;
    public final ImageView ivImage;
    public final MaterialEditText etVerifyCode;
    public final Button btnRegister;

    private FragmentResetPwdBinding(View root) {
        rootView = root;
        etAccount = root.findViewById(R.id.et_account);
        etPhoneNumber = root.findViewById(R.id.et_phone_number);
        etImageCode = root.findViewById(R.id.et_image_code);
        ivImage = root.findViewById(R.id.iv_image);
        etVerifyCode = root.findViewById(R.id.et_verify_code);
        // This layout reuses the id name btn_register for its button, so the same R.id constant
        // matches both this screen and the register screen.
        btnRegister = root.findViewById(R.id.btn_register);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentResetPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Same pattern as the other bindings: the inflater never attaches the root, and it is
        // added to parent only on request.
        View root = inflater.inflate(R.layout.fragment_reset_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentResetPwdBinding(root);
    }
}
