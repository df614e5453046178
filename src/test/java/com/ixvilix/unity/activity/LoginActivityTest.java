/*
 * Drives LoginActivity against the PortalServer that StandIn starts before each test and stops
 * after it. Both account types sign in and open MainActivity, the account is remembered but not
 * the password, empty and wrong input are refused, and the shown password keeps a text input type.
 * The privacy policy is served, answered and remembered. Each screen comes from open, which ticks
 * the terms agreement first, and logIn fills both fields and taps login.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.ixvilix.unity.R;
import com.ixvilix.unity.StandIn;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login against the stand-in, and the privacy policy it opens on first start. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void stopStandIn() {
        StandIn.stop();
    }

    private LoginActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapped once for every opened screen, so each LoginActivity in these tests starts with
        // the terms agreed.
        login.findViewById(R.id.policy_switch_touch_area).performClick(); // agrees to the terms
        return login;
    }

    private void logIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.user_name)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click only starts the request; callers wait with StandIn.started or StandIn.await,
        // since the answer comes back on another thread.
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void bothAccountTypesSignInAndOpenTheMainScreen() throws Exception {
        LoginActivity login = open();
        logIn(login, "zhangsan", "Portal@123");
        // Once MainActivity has started, the login screen must be finishing and the user saved.
        StandIn.started(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("张三", UserHelper.getInstance().getUserInfo().getUserName());
        // User type 0 is the default account form; after the login_type toggle the saved type is
        // 1.
        assertEquals(0, UserHelper.getInstance().getUserInfo().getUserType());

        LoginActivity supplier = open();
        // Switches the screen to the supplier login, which changes its title and the user type
        // that is saved.
        supplier.findViewById(R.id.login_type).performClick();
        assertEquals("供应商账号登录", ((TextView) supplier.findViewById(R.id.login_type_title)).getText().toString());
        logIn(supplier, "13800000000", "Supplier@123");
        StandIn.started(MainActivity.class);
        assertEquals(1, UserHelper.getInstance().getUserInfo().getUserType());
        assertEquals("示例供应商", UserHelper.getInstance().getUserInfo().getUserName());
    }

    @Test
    public void aSignInRemembersTheAccountButNotThePassword() throws Exception {
        logIn(open(), "zhangsan", "Portal@123");
        StandIn.started(MainActivity.class);
        // The stored password reads as the string "null", so nothing was saved under
        // USER_PASSWORD.
        assertEquals("null", SharedPreferencesHelper.getInstance().getStringValue(LoginActivity.USER_PASSWORD));
        LoginActivity again = open();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.user_name)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void anEmptyFieldAndAWrongPasswordAreRefused() throws Exception {
        LoginActivity login = open();
        logIn(login, "", "Portal@123");
        // The empty account is checked on the screen itself: the toast is there right after the
        // click, with no wait.
        assertEquals("请填写BIP账号", ShadowToast.getTextOfLatestToast());
        logIn(login, "zhangsan", "Portal@124");
        // A wrong password is refused by the server, so the toast arrives only after the request
        // returns.
        StandIn.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(UserHelper.getInstance().getUserInfo());
    }

    @Test
    public void theShownPasswordStaysATextField() {
        LoginActivity login = open();
        ((CheckBox) login.findViewById(R.id.cb_show_pwd_switch)).setChecked(true);
        int type = ((EditText) login.findViewById(R.id.password)).getInputType();
        // Showing the password must switch to a visible-password text type, not to a bare class or
        // number type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, type);
    }

    @Test
    public void firstStartShowsTheServedPolicyAndRemembersTheConsent() throws Exception {
        LoginActivity login = open();
        // The first open of the login screen starts the policy screen.
        Intent request = StandIn.started(PrivacyPolicyActivity.class);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, request).setup().get();
        TextView title = policy.findViewById(R.id.policy_title);
        StandIn.await(() -> "示例应用隐私政策".equals(title.getText().toString()));
        assertTrue(((TextView) policy.findViewById(R.id.wv)).getText().toString().startsWith("我们依据本政策收集和使用您的个人信息。\n"));
        policy.findViewById(R.id.agree).performClick();
        assertEquals(PrivacyPolicyActivity.RESULT_CODE_AGREE, shadowOf(policy).getResultCode());

        PrivacyPolicyActivity again = Robolectric.buildActivity(PrivacyPolicyActivity.class, request).setup().get();
        again.findViewById(R.id.disagree).performClick();
        assertEquals(PrivacyPolicyActivity.RESULT_CODE_DISAGREE, shadowOf(again).getResultCode());
        // Both answers go back to the login screen: disagree leaves the read-policy box unticked,
        // and agree is stored for later starts.
        shadowOf(login).receiveResult(request, PrivacyPolicyActivity.RESULT_CODE_DISAGREE, null);
        assertFalse(((CheckBox) login.findViewById(R.id.cb_read_policy_switch)).isChecked());
        shadowOf(login).receiveResult(request, PrivacyPolicyActivity.RESULT_CODE_AGREE, null);
        // A fresh login screen after agreement starts no activity, so the policy is not shown
        // again.
        assertNull(shadowOf(open()).getNextStartedActivity()); // agreed once: the next start opens no policy
    }
}
