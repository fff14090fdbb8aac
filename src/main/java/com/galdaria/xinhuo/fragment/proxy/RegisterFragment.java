/*
 * Registration screen: on creation it loads an IP-echo page in the embedded WebView, reads the
 * page text through JavaScript and keeps the result in ipAddress. If the JSON can't be parsed, it
 * falls back to a plain-text page. Clicks go through onClick, which wraps the call in a join point
 * and passes it to the SingleClick around advice, which may run RegisterFragmentClickClosure and
 * so handleClick. handleClick validates the form fields, checks the typed image code against
 * captchaKey, and calls the native SendSms and ClientRegister methods from the util library,
 * passing the stored ipAddress. The protocol checkbox state is saved through SettingUtils and
 * gates the register button.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.R;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.databinding.FragmentRegisterBinding;
import com.galdaria.xinhuo.utils.CodeUtils;
import com.galdaria.xinhuo.utils.SettingUtils;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xaop.aspectj.SingleClickAspectJ;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.utils.CountDownButtonHelper;
import com.xuexiang.xui.utils.ViewUtils;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

@Page(anim = CoreAnim.none)
public class RegisterFragment extends BaseFragment<FragmentRegisterBinding> implements View.OnClickListener, View.OnKeyListener {
    /**
     * Static join point describing onClick, built once in the static initializer; onClick reads
     * it, so initJoinPointStaticParts must run before any click.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    /**
     * Cache for onClick's SingleClick annotation, filled by reflection on the first click and
     * reused afterwards.
     */
    private static Annotation clickAnnotation;
    private CountDownButtonHelper countDownHelper;
    /**
     * Code of the image captcha currently shown; it is refreshed together with the bitmap in
     * initViews and on each tap of iv_image, and compared with the typed image code before an SMS
     * is requested.
     */
    String captchaKey = "";

    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("RegisterFragment.java", RegisterFragment.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.galdaria.xinhuo.fragment.proxy.RegisterFragment", "android.view.View",
                        "v", "", "void"), 168);
    }

    @Override
    @NonNull
    protected FragmentRegisterBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot) {
        return FragmentRegisterBinding.inflate(inflater, container, attachToRoot);
    }

    @NonNull
    private WebViewClient createWebViewClient() {
        // Reacts to finished page loads by URL prefix; pages with any other URL get only the
        // default handling.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // evaluateJavascript exists from KitKat on; on older versions no script runs and
                // ipAddress keeps its default.
                int version = Build.VERSION.SDK_INT;
                // The first page answers with JSON and is read by the JSON callback; the second
                // answers with plain text and is read by the plain callback.
                if (url.startsWith("https://httpbin.org/ip")) {
                    if (version >= Build.VERSION_CODES.KITKAT)
                        view.evaluateJavascript("document.getElementsByTagName('body')[0].innerText;", createJsonCallback());
                } else if (url.startsWith("https://checkip.amazonaws.com")) {
                    if (version >= Build.VERSION_CODES.KITKAT)
                        view.evaluateJavascript("document.getElementsByTagName('body')[0].innerText;", createPlainCallback());
                }

                super.onPageFinished(view, url);
            }

            @NonNull
            private ValueCallback<String> createJsonCallback() {
                return new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            // evaluateJavascript hands back the body text JSON-encoded as a quoted
                            // string, so escaped newlines and then all backslashes are removed and
                            // the outer quotes are cut off; e.g. the raw value "{\n  \"origin\":
                            // \"x\"\n}" becomes {  "origin": "x"} and origin yields x.
                            value = value.replace("\\n", "").replace("\\", "");
                            value = value.substring(1, value.length() - 1);
                            JSONObject jObject = new JSONObject(value);
                            ipAddress = jObject.getString("origin");
                        } catch (JSONException e) {
                            // If the text isn't valid JSON or has no origin key, the fallback page
                            // is loaded; its onPageFinished then routes to the plain callback.
                            binding.webView.loadUrl("https://checkip.amazonaws.com");
                        }
                    }
                };
            }

            @NonNull
            private ValueCallback<String> createPlainCallback() {
                return new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {

                            // Only escaped newlines are stripped because the plain answer has no
                            // inner quotes; substring then drops the enclosing quotes, e.g. "x\n"
                            // becomes x.
                            value = value.replace("\\n", "");
                            value = value.substring(1, value.length() - 1);
                            ipAddress = value;
                        } catch (Exception e) {
                            Log.e("AmazonawsCallback", e.getMessage());
                        }
                    }
                };
            }
        };
    }

    /**
     * JavaScript must be enabled for evaluateJavascript to read the page body, and the client must
     * be set before the first loadUrl so it sees that page finish.
     */
    private void setupWebView() {
        binding.webView.setWebViewClient(createWebViewClient());

        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie control exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true);

        webSettings.setDomStorageEnabled(true);
        binding.webView.setVerticalScrollbarOverlay(true);
        binding.webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Saves the protocol choice and enables the register button only while the box is checked.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        SettingUtils.setAgreeProtocol(isChecked);
        setViewEnabled(isChecked);
    }

    // 点击经 SingleClick 切面处理（防止重复点击）后再执行 handleClick
    @Override
    @SingleClick
    public void onClick(View v) {
        try {
            // The array order must match what RegisterFragmentClickClosure.run unpacks: fragment,
            // view, join point.
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            SingleClickAspectJ aspect = SingleClickAspectJ.aspectOf();
            Object[] args = {this, v, point};
            ProceedingJoinPoint proceedingPoint = new RegisterFragmentClickClosure(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = clickAnnotation;
            if (annotation == null) {
                // Reflection runs only while the cache is empty; later clicks reuse the stored
                // annotation.
                annotation = RegisterFragment.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                clickAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            // rethrow lets checked Throwables from the advice leave onClick without being wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Dispatches on the clicked view's id; ids without a branch do nothing.
     */
    static final void handleClick(RegisterFragment fragment, View v, JoinPoint point) {
        int id = v.getId();
        if (id == R.id.btn_send_phone_code) {
            if (fragment.binding.etPhoneNumber.validate()) {
                // The else belongs to the inner if: an empty image code shows only the field's own
                // validation error, while a filled but different code shows the toast; the
                // comparison uses exact, case-sensitive equals.
                if (fragment.binding.etImageCode.validate())
                    if (fragment.binding.etImageCode.getEditValue().equals(fragment.captchaKey))
                        fragment.requestSmsCode(fragment.binding.etPhoneNumber.getEditValue());
                    else
                        XToastUtils.error("图形验证码错误");
            }
        } else if (id == R.id.btn_register) {
            // Fields are validated in this order and the first failure stops the chain, so only
            // one error shows at a time.
            if (fragment.binding.etAccount.validate()) {
                if (fragment.binding.etPassword.validate()) {
                    if (fragment.binding.etPhoneNumber.validate()) {
                        if (fragment.binding.etImageCode.validate()) {
                            if (fragment.binding.etVerifyCode.validate()) {
                                String username = fragment.binding.etAccount.getText().toString().trim();
                                String password = fragment.binding.etPassword.getText().toString().trim();
                                String phone = fragment.binding.etPhoneNumber.getText().toString().trim();
                                String smscode = fragment.binding.etVerifyCode.getText().toString().trim();

                                fragment.GetSendSmsMessage();

                                int retcode = fragment.ClientRegister(username, password, phone, smscode, fragment.ipAddress);
                                if (retcode == 0) {
                                    XToastUtils.success("注册已完成，请登录后使用");
                                    fragment.popToBack();
                                } else {
                                    XToastUtils.error("注册失败, 请重试.");
                                }
                            }
                        }
                    }
                }
            }
        } else if (id == R.id.tv_forget_password) {
            XToastUtils.info("忘记密码");
        } else if (id == R.id.iv_image) {
            // The code is read right after drawing, so the stored key matches the bitmap shown.
            fragment.binding.ivImage.setImageBitmap(CodeUtils.getInstance().createBitmap());
            fragment.captchaKey = CodeUtils.getInstance().getCode();
        } else if (id == R.id.btn_back) {
            fragment.popToBack();
        }
    }

    /**
     * 发送短信验证码
     *
     * @param phone 手机号
     */
    private void requestSmsCode(String phone) {
        // Only a 0 result starts the countdown on the send button, so after a failed request the
        // button stays clickable.
        int retcode = SendSms(phone.trim());
        if (retcode == 0) {
            XToastUtils.success("短信验证码已发送");
            countDownHelper.start(); // 开启倒计时等待过程
        } else {
            String outMsg = "";
            switch (retcode) {
                case -65535:
                    outMsg = "无效数据, 发送失败, 请联系客服.";
                    break;
                case -65534:
                    outMsg = "今日已发送过短信验证码, 再次发送无效.";
                    break;
                case -65533:
                    outMsg = "该手机号已被注册, 请更换手机号.";
                    break;
                default:
                    outMsg = "口令超时失效, 请重试";
                    break;
            }
            XToastUtils.error(outMsg);
        }
    }

    private void setViewEnabled(boolean enabled) {
        ViewUtils.setEnabled(binding.btnRegister, enabled);
    }

    @Override
    protected TitleBar initTitle() {
        return null;
    }

    @Override
    protected void initListeners() {
        // All clickable views share onClick and are told apart by id in handleClick; btn_back is
        // wired in initViews instead.
        binding.ivImage.setOnClickListener(this);
        binding.btnSendPhoneCode.setOnClickListener(this);
        binding.btnRegister.setOnClickListener(this);
        binding.tvForgetPassword.setOnClickListener(this);
        binding.tvOtherAction.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // The WebView is set up before the first load so ipAddress can be filled in the background
        // while the form is used.
        setupWebView();
        binding.webView.loadUrl("https://httpbin.org/ip");
        binding.btnBack.setOnClickListener(this);
        binding.etAccount.setAllowEmpty(false, "请输入账号");
        binding.etPassword.setAllowEmpty(false, "请输入密码");
        binding.etPhoneNumber.setAllowEmpty(false, "请输入手机号");
        binding.etImageCode.setAllowEmpty(false, "请输入图形验证码");
        binding.etVerifyCode.setAllowEmpty(false, "请输入验证码");

        // Shows the first captcha and stores its code for the comparison in handleClick.
        binding.ivImage.setImageBitmap(CodeUtils.getInstance().createBitmap());
        captchaKey = CodeUtils.getInstance().getCode();

        // 倒计时按钮
        countDownHelper = new CountDownButtonHelper(binding.btnSendPhoneCode, 60);

        // 监听变化
        boolean enabled = SettingUtils.isAgreeProtocol();
        // The checkbox is set before its listener is attached, so restoring the saved value does
        // not write it back again.
        binding.cbProtocol.setChecked(enabled);
        setViewEnabled(enabled);
        binding.cbProtocol.setOnCheckedChangeListener((view, isChecked) -> onSwitchChanged(view, isChecked));
    }

    @Override
    public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
        // Returning true marks any key event passed here as consumed.
        return true;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before initViews assigned the helper.
        if (countDownHelper != null)
            countDownHelper.recycle();
        super.onDestroyView();
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause;
     * the RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // The join point must exist before any click; loadLibrary binds the native methods below,
        // and if it fails the class can't be initialized.
        initJoinPointStaticParts();
        System.loadLibrary("util");
    }

    /**
     * handleClick treats a return of 0 as a completed registration.
     */
    public native int ClientRegister(String regAccount, String regPwd, String regMobile, String regSmsCode, String clientIp);

    /**
     * requestSmsCode treats 0 as sent and maps the negative codes to specific messages.
     */
    public native int SendSms(String SendPhone);

    public native String GetSendSmsMessage();

    /**
     * Fallback client IP used until a WebView callback replaces it; it is written by the callbacks
     * and read in handleClick.
     */
    String ipAddress = "127.0.0.1";
}
