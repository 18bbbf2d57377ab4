/*
 * Tests RegisterActivity's input checks and its phone-binding request. fill writes values into the
 * four fields in FIELDS order: phone, nickname, password, confirmation. submit clears old toasts,
 * presses register and returns the newest toast. One test fills one more field per step to show
 * that the first failing check decides the message and where focus goes. The other signs in a
 * guest and expects the stub to refuse a number bound elsewhere and accept a new one.
 */
package com.ixvivio.activity;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
public class RegisterActivityTest {
    private static final int[] FIELDS = {R.id.edit_registerActivity_phone, R.id.edit_registerActivity_nickName,
            R.id.edit_registerActivity_password, R.id.edit_registerActivity_password2};

    /**
     * values must hold at least four entries; fewer throw ArrayIndexOutOfBoundsException, and any
     * extra entries are ignored.
     */
    private static void fill(Activity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private static String submit(Activity activity) {
        // The reset keeps a toast from an earlier submit from being read as this one's; the result
        // is null when the click shows no toast.
        ShadowToast.reset();
        activity.findViewById(R.id.button_registerActivity_register).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fieldsAreCheckedInOrder() throws Exception {
        AppTestSupport.freshApp();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, "", "", "", "");
        assertEquals("请输入手机号码", submit(activity));
        fill(activity, "13700000009", "", "", "");
        assertEquals("请输入昵称", submit(activity));
        assertTrue(activity.findViewById(R.id.edit_registerActivity_nickName).hasFocus());
        fill(activity, "13700000009", "王师傅", "", "");
        assertEquals("请输入密码", submit(activity));
        // A five-character password fails the length check before the confirmation is looked at. A
        // five-character confirmation later gets the same length message, with focus moved to that
        // field.
        fill(activity, "13700000009", "王师傅", "12345", "");
        assertEquals("密码不能少于6位", submit(activity));
        fill(activity, "13700000009", "王师傅", "123456", "");
        assertEquals("请再次输入密码", submit(activity));
        fill(activity, "13700000009", "王师傅", "123456", "12345");
        assertEquals("密码不能少于6位", submit(activity));
        assertTrue(activity.findViewById(R.id.edit_registerActivity_password2).hasFocus());
        // Both passwords have six characters but differ, so only the match check fails, and the
        // activity stays open after every failed check.
        fill(activity, "13700000009", "王师傅", "123456", "654321");
        assertEquals("两次输入的密码不一致", submit(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goodInputBindsThePhoneAndAPhoneBoundElsewhereIsRefused() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.signInGuest();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The first number already belongs to another account on the stub, so binding is refused
        // with a toast and the page stays open. An unused number then succeeds: the activity
        // finishes with RESULT_OK, and the stored user takes the phone and nickname.
        fill(activity, "13900000001", "王师傅", "123456", "123456");
        submit(activity);
        await(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        fill(activity, "13700000009", "王师傅", "123456", "123456");
        submit(activity);
        // The bind request completes asynchronously, so await polls until the activity starts
        // finishing.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        User user = CloudWrenchUserManager.with(RuntimeEnvironment.getApplication()).getUser();
        assertEquals("13700000009", user.getPhone());
        assertEquals("王师傅", user.getNickName());
    }
}
