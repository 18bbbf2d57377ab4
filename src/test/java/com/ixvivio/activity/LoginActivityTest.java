/*
 * Tests LoginActivity's local checks and its exchange with the stub backend. Fields are checked in
 * order: phone, then password present, then password length, all on trimmed input. Each rejection
 * toasts, focuses and animates the offending field without hiding the login button. A refused
 * login toasts the server's message; a good one stores the user and finishes with RESULT_OK, as
 * does returning from registration with RESULT_OK.
 */
package com.ixvivio.activity;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvivio.AppTestSupport;
import com.ixvivio.CloudWrenchUserManager;
import com.ixvivio.R;
import com.ixvivio.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Resets the toast record first so that a toast left by an earlier check cannot satisfy the
     * assertion; focus and an attached animation mark the field at fault.
     */
    private static void assertRejected(Activity activity, int focusedId, String toast) {
        ShadowToast.reset();
        activity.findViewById(R.id.button_loginActivity_login).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(focusedId).hasFocus());
        assertNotNull(activity.findViewById(focusedId).getAnimation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_loginActivity_login).getVisibility());
    }

    @Test
    public void fieldsAreCheckedInOrderBeforeAnythingIsSent() throws Exception {
        AppTestSupport.freshApp();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edit_loginActivity_password, "worker123");
        // The password is filled but the empty phone is reported, so the phone is checked before
        // the password.
        assertRejected(activity, R.id.edit_loginActivity_phone, "请输入手机号码");
        type(activity, R.id.edit_loginActivity_phone, "13900000001");
        // Two spaces count as no password, so input is trimmed before the empty check.
        type(activity, R.id.edit_loginActivity_password, "  ");
        assertRejected(activity, R.id.edit_loginActivity_password, "请输入密码");
        // " work1 " trims to five characters, one short of the six-character minimum.
        type(activity, R.id.edit_loginActivity_password, " work1 ");
        assertRejected(activity, R.id.edit_loginActivity_password, "密码不能少于6位");
    }

    @Test
    public void goodInputLogsInAndARefusalToastsTheServersMessage() throws Exception {
        AppTestSupport.freshApp();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edit_loginActivity_phone, "13900000001");
        type(activity, R.id.edit_loginActivity_password, "wrong-password");
        View button = activity.findViewById(R.id.button_loginActivity_login);
        button.performClick();
        // The refusal text comes from the backend response; the button is visible again and the
        // page stays open.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(activity.isFinishing());

        type(activity, R.id.edit_loginActivity_password, "worker123");
        button.performClick();
        await(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The signed-in user is stored in CloudWrenchUserManager with the nickname and ticket from
        // the backend.
        User user = CloudWrenchUserManager.with(RuntimeEnvironment.getApplication()).getUser();
        assertEquals("李师傅", user.getNickName());
        assertNotNull(user.getTicket());
    }

    @Test
    public void registeringClosesLoginWithSuccess() throws Exception {
        AppTestSupport.freshApp();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.text_loginActivity_register).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // A cancelled registration keeps login open; only RESULT_OK closes it, and login then
        // finishes with RESULT_OK itself.
        shadowOf(activity).receiveResult(register, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
