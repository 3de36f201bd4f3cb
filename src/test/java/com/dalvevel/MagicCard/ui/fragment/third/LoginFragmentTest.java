/*
 * Drives LoginActivity's form: a seeded phone and password log in and hand over to MainActivity,
 * while a short phone, an empty password and a wrong password are each refused. Refusals from the
 * form itself are checked right after the click; the wrong password needs the server's reply, so
 * that step waits for its toast.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.content.Intent;
import android.widget.EditText;

import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.LoginActivity;
import com.dalvevel.MagicCard.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // Each test starts from the seeded accounts, logged out.
        TestSupport.reset();
    }

    /** J5: a good phone and password log in and open MainActivity. */
    @Test
    public void loginOpensMain() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity.findViewById(R.id.et_username), TestSupport.PHONE);
        type(activity.findViewById(R.id.et_password), TestSupport.PASSWORD);
        click(activity.findViewById(R.id.login));
        // A successful login finishes LoginActivity after starting MainActivity.
        idleUntil("login", () -> activity.isFinishing());
        assertTrue(App.getIsLogin());
        assertEquals(TestSupport.PHONE, App.user.data.phone);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badInputAndWrongPasswordAreRefused() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_username);
        EditText password = activity.findViewById(R.id.et_password);
        // Five digits are not a valid phone, so the tap shows the phone message without any
        // request.
        type(phone, "12345");
        type(password, TestSupport.PASSWORD);
        click(activity.findViewById(R.id.login));
        assertEquals(activity.getString(R.string.phone_number), TestSupport.lastToast());

        type(phone, TestSupport.PHONE);
        // With a valid phone, an empty password gets its own message.
        type(password, "");
        click(activity.findViewById(R.id.login));
        assertEquals(activity.getString(R.string.password), TestSupport.lastToast());

        type(password, "wrong");
        click(activity.findViewById(R.id.login));
        idleUntil("refusal", () -> "用户名或密码错误".equals(TestSupport.lastToast()));
        // After the wrong password the user stays logged out and on the login screen.
        assertFalse(App.getIsLogin());
        assertFalse(activity.isFinishing());
    }
}
