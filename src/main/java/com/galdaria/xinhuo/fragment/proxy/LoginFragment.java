/*
 * Runs the login page. The login button validates the username and password and passes them to a
 * native Userlogin call, whose library is loaded when the class initializes. Userlogin returns
 * either one of three error markers, each shown as a toast, or a payload. saveUserInfo
 * decompresses the payload with ZlibUtils, parses it as JSON and copies it into static CacheUser
 * fields. After that succeeds, autoLogin checks a token and, if the check passes, closes this page
 * and opens MainActivity.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.R;
import com.galdaria.xinhuo.activity.MainActivity;
import com.galdaria.xinhuo.cache.CacheUser;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.databinding.FragmentLoginBinding;
import com.galdaria.xinhuo.tools.ZlibUtils;
import com.galdaria.xinhuo.utils.RandomUtils;
import com.galdaria.xinhuo.utils.TokenUtils;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xaop.aspectj.SingleClickAspectJ;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.utils.CountDownButtonHelper;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xutil.app.ActivityUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.zip.DataFormatException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
@Page(anim = CoreAnim.none)
public class LoginFragment extends BaseFragment<FragmentLoginBinding> implements View.OnClickListener,View.OnKeyListener {

    /**
     * Built once at class load and reused by every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * Filled by reflection on the first click and reused afterwards.
     */
    private static Annotation singleClickAnnotation;

    /**
     * 倒计时按钮辅助类
     */
    private CountDownButtonHelper countDownHelper;

    static {
        initStaticParts();
        // Loading happens in the static initializer, so the library is in place before any
        // instance can call Userlogin. If loading fails, the class cannot be initialized.
        System.loadLibrary("util");
    }

    /**
     * 为 onClick 的 @SingleClick 切面准备连接点
     */
    private static void initStaticParts() {
        Factory factory = new Factory("LoginFragment.java", LoginFragment.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.galdaria.xinhuo.fragment.proxy.LoginFragment", "android.view.View", "v",
                        "", "void"), 150);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        // Both views share this onClick, and handleClick tells them apart by view id.
        binding.btnLogin.setOnClickListener(this);
        binding.tvForgetPassword.setOnClickListener(this);
        binding.etUsername.setOnKeyListener(this);
    }

    /**
     * 透明标题栏，无标题
     */
    @Override
    protected TitleBar initTitle() {
        // The base class builds the bar, and only its look is changed here.
        TitleBar titleBar = super.initTitle();
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle("");
        titleBar.disableLeftView();
        return titleBar;
    }

    @NonNull
    @Override
    protected FragmentLoginBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean b) {
        return FragmentLoginBinding.inflate(inflater, container, b);
    }

    /**
     * 经 SingleClickAspectJ 包装后再执行 handleClick
     */
    @SingleClick
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspectJ aspect = SingleClickAspectJ.aspectOf();
            Object[] state = {this, v, joinPoint};
            // The fragment, the view and the join point travel to the aspect inside the closure's
            // state array.
            ProceedingJoinPoint proceedingJoinPoint = new LoginFragmentClickClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = singleClickAnnotation;
            if (annotation == null) {
                annotation = LoginFragment.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                singleClickAnnotation = annotation;
            }
            // The aspect decides, using the cached annotation, whether the click goes on.
            aspect.aroundJoinPoint(proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            // Checked exceptions from the aspect are rethrown unchanged, because onClick declares
            // none.
            throw sneakyThrow(throwable);
        }
    }

    static final void handleClick(LoginFragment fragment, View v, JoinPoint joinPoint) {
        // Any view id other than the two below does nothing.
        int id = v.getId();
        if (id == R.id.btn_login) {
            // Because of the short-circuit &&, the password field is only validated once the
            // username field passes.
            if (fragment.binding.etUsername.validate() && fragment.binding.etPassword.validate()) {
                fragment.login(fragment.binding.etUsername.getEditValue(), fragment.binding.etPassword.getEditValue());
            }
        } else if (id == R.id.tv_forget_password) {
            XToastUtils.info("忘记密码");
        }
    }

    @Override
    public void onDestroyView() {
        // The helper is recycled only when one exists, and before the superclass tears down the
        // view.
        if (countDownHelper != null) {
            countDownHelper.recycle();
        }
        super.onDestroyView();
    }

    private void login(String username, String password) {
        // Userlogin runs on the thread that handled the click. The three markers below each end
        // the attempt with a toast, and any other string is treated as the user payload.
        String msg = Userlogin(username, password);
        if (msg.equals("NETWORK_ERR")) {
            XToastUtils.error("请求网络/服务不可用");
            return;
        }
        if (msg.equals("DATA_ERR")) {
            XToastUtils.error("请求异常");
            return;
        }
        if (msg.equals("CODE_ERR")){
            XToastUtils.error("账号/密码错误");
            return;
        }
        try {
            // A parse failure shows a toast and stops here, before autoLogin.
            saveUserInfo(msg, password);
        } catch (Exception e) {
            XToastUtils.error(e.getMessage());
            return;
        }
        // Runs only when every CacheUser field has been stored without error.
        autoLogin();
    }

    /**
     * Native method, bound to the library loaded in the static initializer.
     */
    public native String Userlogin(String user, String pass);

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to etUsername itself, so it can be typed in.
        return false;
    }

    private void autoLogin(){
        // Only when checkToken returns true does this page close and MainActivity start; otherwise
        // the user stays here with no message.
        if (TokenUtils.checkToken(RandomUtils.generate(16))) {
            popToBack();
            ActivityUtils.startActivity(MainActivity.class);
        }
    }

    private void saveUserInfo(String info, String password) throws JSONException, DataFormatException, IOException {
        // A failure in decompress or in the JSON constructor throws before any CacheUser field
        // changes.
        String msg = ZlibUtils.decompress(info);
        JSONObject json=new JSONObject(msg);
        // Fields are written one at a time. A missing or wrongly typed key further down throws
        // JSONException after the earlier fields have already changed, and login then stops with a
        // toast.
        CacheUser.userId = json.getInt("id");
        CacheUser.username = json.getString("username");
        // The password comes from the form, not from the payload.
        CacheUser.password = password;
        CacheUser.guestId = json.getInt("guestId");
        // For example, usertype 1 with businessId 7 stores 7. Usertype 1 with a null or absent
        // businessId stores -1, and so does usertype 2 with any businessId.
        CacheUser.userType = json.getInt("usertype");
        // 仅 usertype 为 1 且带有 businessId 时记录，否则为 -1
        if ((CacheUser.userType == 1)&&(!json.isNull("businessId")))
            CacheUser.businessId = json.getInt("businessId");
        else
            CacheUser.businessId = -1;
        CacheUser.userState = json.getInt("userstate");
        CacheUser.expire = json.getString("expire");
        CacheUser.userBusiness = json.getString("userbusiness");
        CacheUser.level = json.getInt("level");
        CacheUser.levelName = json.getString("levelName");
        CacheUser.levelDiscount = json.getDouble("levelDiscount");
        CacheUser.maxConnect = json.getInt("maxconnect");
    }

    /**
     * 不声明地重新抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave onClick. The call never returns
        // normally.
        throw (T) thrown;
    }
}
