/*
 * Password-reset screen that shows an image captcha and checks its form fields when the button is
 * pressed. Clicks pass through onClick, which builds a join point and hands it to the SingleClick
 * around advice. When the advice proceeds, ResetPwdFragmentClickClosure calls handleClick, which
 * dispatches on the view id. The reset button marks account, phone, image code and verify code as
 * required and validates them in order. Tapping the captcha image replaces it and its stored code.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.R;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.databinding.FragmentResetPwdBinding;
import com.galdaria.xinhuo.utils.CodeUtils;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xaop.aspectj.SingleClickAspectJ;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.utils.CountDownButtonHelper;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Page(anim = CoreAnim.none)
public class ResetPwdFragment extends BaseFragment<FragmentResetPwdBinding> implements View.OnClickListener, View.OnKeyListener {
    private static JoinPoint.StaticPart clickStaticPart = null;
    private static Annotation clickAnnotation;
    /**
     * Code of the captcha currently shown, set in initViews and on each tap of the image.
     */
    String captchaKey;
    private CountDownButtonHelper countDownHelper;

    static {
        // Runs before any instance exists, so clickStaticPart is ready for the first click.
        initJoinPointStaticParts();
    }

    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("ResetPwdFragment.java", ResetPwdFragment.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.galdaria.xinhuo.fragment.proxy.ResetPwdFragment", "android.view.View",
                        "v", "", "void"), 144);
    }

    @Override
    @NonNull
    protected FragmentResetPwdBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot) {
        return FragmentResetPwdBinding.inflate(inflater, container, attachToRoot);
    }

    @Override
    protected void initListeners() {
        binding.ivImage.setOnClickListener(this);
        binding.btnRegister.setOnClickListener(this);
        // Key events on the account field reach onKey, which returns false so the default key
        // handling still proceeds.
        binding.etAccount.setOnKeyListener(this);
    }

    @Override
    protected void initViews() {
        binding.ivImage.setImageBitmap(CodeUtils.getInstance().createBitmap());
        captchaKey = CodeUtils.getInstance().getCode();
    }

    // 点击经 SingleClick 切面处理（防止重复点击）后再执行 handleClick
    @Override
    @SingleClick
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            SingleClickAspectJ aspect = SingleClickAspectJ.aspectOf();
            // The order must match what ResetPwdFragmentClickClosure.run reads: fragment, view,
            // join point.
            Object[] args = {this, v, point};
            ProceedingJoinPoint proceedingPoint = new ResetPwdFragmentClickClosure(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = clickAnnotation;
            if (annotation == null) {
                // Looked up by reflection on the first click only, then cached in the static
                // field.
                annotation = ResetPwdFragment.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                clickAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            // Checked Throwables from the advice leave onClick without being wrapped.
            throw rethrow(throwable);
        }
    }

    static final void handleClick(ResetPwdFragment fragment, View v, JoinPoint point) {
        int id = v.getId();
        if (id == R.id.btn_register) {
            // Required-field rules are set on every press, before validating, and && stops at the
            // first invalid field, so only that field shows its message; the verify code is
            // checked only after the other three pass.
            fragment.binding.etAccount.setAllowEmpty(false, "请输入账号");
            fragment.binding.etPhoneNumber.setAllowEmpty(false, "请输入正确手机号");
            fragment.binding.etImageCode.setAllowEmpty(false, "请输入图形验证码");
            fragment.binding.etVerifyCode.setAllowEmpty(false, "请输入验证码");
            if (fragment.binding.etAccount.validate()
                    && fragment.binding.etPhoneNumber.validate()
                    && fragment.binding.etImageCode.validate()) {
                fragment.binding.etVerifyCode.validate();
            }
        } else if (id == R.id.tv_forget_password) {
            XToastUtils.info("忘记密码");
        } else if (id == R.id.iv_image) {
            fragment.binding.ivImage.setImageBitmap(CodeUtils.getInstance().createBitmap());
            // The code is read right after drawing, so the stored key matches the new bitmap.
            fragment.captchaKey = CodeUtils.getInstance().getCode();
        }
    }

    @Override
    public void onDestroyView() {
        // The null check keeps recycle from running when no helper is assigned.
        if (countDownHelper != null)
            countDownHelper.recycle();
        super.onDestroyView();
    }

    @Override
    protected TitleBar initTitle() {
        return null;
    }

    @Override
    public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
        // Returning false leaves key events on the account field unconsumed.
        return false;
    }

    /**
     * The unchecked cast lets any Throwable be thrown from onClick without a throws clause; the
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
