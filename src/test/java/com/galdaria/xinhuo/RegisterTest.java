/*
 * Walks the register page from agreement to a finished account, checks the SMS-code refusals, and
 * checks the reset-password form's field errors. The SMS code is read back from the API server and
 * the image code from CodeUtils, so the test types what the page expects. Phone numbers come from
 * the clock so repeated runs don't hit a number already used that day or already registered.
 */
package com.galdaria.xinhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galdaria.xinhuo.fragment.proxy.RegisterFragment;
import com.galdaria.xinhuo.fragment.proxy.ResetPwdFragment;
import com.galdaria.xinhuo.utils.CodeUtils;
import com.galdaria.xinhuo.utils.SettingUtils;
import com.xuexiang.xpage.base.XPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Register with an SMS code, the SMS refusals, and the reset-password form.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private XPageActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String newPhone() {
        // Builds 139 plus eight zero-padded digits of the microsecond clock; for example, nanoTime
        // 1234567890123 gives 1234567890, whose last eight digits 34567890 make 13934567890.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000);
    }

    @Test
    public void registerWithSmsCodeThenSignIn() throws Exception {
        activity = Host.openPage(RegisterFragment.class, null);
        CheckBox agree = activity.findViewById(R.id.cb_protocol);
        // Register stays disabled until the protocol box is checked, and checking it also saves
        // the agreement.
        assertFalse(activity.findViewById(R.id.btn_register).isEnabled());
        agree.setChecked(true);
        assertTrue(activity.findViewById(R.id.btn_register).isEnabled());
        assertTrue(SettingUtils.isAgreeProtocol());

        String shown = CodeUtils.getInstance().getCode();
        Host.click(activity.findViewById(R.id.iv_image));
        // Tapping the image makes a new image code.
        assertNotEquals(shown, CodeUtils.getInstance().getCode());

        String name = "user" + System.nanoTime();
        String phone = newPhone();
        type(R.id.et_account, name);
        type(R.id.et_password, "secret1");
        type(R.id.et_phone_number, phone);
        // Types the current image code so the send is accepted.
        type(R.id.et_image_code, CodeUtils.getInstance().getCode());
        Host.click(activity.findViewById(R.id.btn_send_phone_code));
        assertEquals("短信验证码已发送", ShadowToast.getTextOfLatestToast());
        // Sending disables the button for a countdown.
        assertFalse(activity.findViewById(R.id.btn_send_phone_code).isEnabled());

        // The first run of six digits in the server's SMS message is the code.
        Matcher code = Pattern.compile("\\d{6}").matcher(Host.api("GetSendSmsMessage"));
        assertTrue(code.find());
        // A wrong code fails and keeps the page open for a retry.
        type(R.id.et_verify_code, "x" + code.group());
        Host.click(activity.findViewById(R.id.btn_register));
        assertEquals("注册失败, 请重试.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        type(R.id.et_verify_code, code.group());
        Host.click(activity.findViewById(R.id.btn_register));
        assertEquals("注册已完成，请登录后使用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The new account signs in at the API with the password it was registered with.
        assertTrue(Host.api("Userlogin", name, "secret1").contains("\"username\": \"" + name + "\""));
    }

    @Test
    public void smsRefusalsShowTheirMessages() {
        activity = Host.openPage(RegisterFragment.class, null);
        String phone = newPhone();
        type(R.id.et_phone_number, phone);
        type(R.id.et_image_code, "wrong");
        Host.click(activity.findViewById(R.id.btn_send_phone_code));
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());

        type(R.id.et_image_code, CodeUtils.getInstance().getCode());
        Host.click(activity.findViewById(R.id.btn_send_phone_code));
        // 61 s of looper time runs out the countdown, which re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(activity.findViewById(R.id.btn_send_phone_code).isEnabled());
        // A second send to the same phone number is refused for the day.
        Host.click(activity.findViewById(R.id.btn_send_phone_code));
        assertEquals("今日已发送过短信验证码, 再次发送无效.", ShadowToast.getTextOfLatestToast());

        // A number the server already has registered.
        type(R.id.et_phone_number, "13800000001");
        Host.click(activity.findViewById(R.id.btn_send_phone_code));
        assertEquals("该手机号已被注册, 请更换手机号.", ShadowToast.getTextOfLatestToast());
        Host.click(activity.findViewById(R.id.btn_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetPasswordChecksItsForm() {
        activity = Host.openPage(ResetPwdFragment.class, null);
        Host.click(activity.findViewById(R.id.btn_register));
        assertEquals("请输入账号", ((EditText) activity.findViewById(R.id.et_account)).getError().toString());
        // Only the first failing field gets an error; the verify-code field is left untouched.
        assertNull(((EditText) activity.findViewById(R.id.et_verify_code)).getError());

        EditText account = activity.findViewById(R.id.et_account);
        account.requestFocus();
        account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        assertEquals("d", account.getText().toString());
        type(R.id.et_phone_number, newPhone());
        type(R.id.et_image_code, CodeUtils.getInstance().getCode());
        Host.click(activity.findViewById(R.id.btn_register));
        // With the account filled in, the error moves on to the empty verify-code field.
        assertNull(account.getError());
        assertEquals("请输入验证码", ((EditText) activity.findViewById(R.id.et_verify_code)).getError().toString());
    }
}
