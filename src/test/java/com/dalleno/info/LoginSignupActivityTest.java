/*
 * Exercises LoginSignupActivity's sign-up and login dialogs: each test opens a dialog with its
 * button, fills its EditTexts, presses txt_save, then checks the toast, whether the dialog closed,
 * the activity's result and what SharedPreferencesHelper saved. Requests go to the test backend,
 * so waitFor idles the looper until the reply has been handled. One test comes in through Home's
 * drawer and goes back to Home to see the saved name; the others build the screen with a plain
 * intent.
 */
package com.dalleno.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleno.info.activity.HomeActivity;
import com.dalleno.info.activity.LoginSignupActivity;
import com.dalleno.info.model.UserModel;
import com.dalleno.info.shared.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login and sign-up dialogs against the stand-in, as the drawer's Login opens them. */
@RunWith(RobolectricTestRunner.class)
public class LoginSignupActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private static LoginSignupActivity start() {
        // A plain explicit intent with no extras; the result the screen sets is read only through
        // its shadow.
        return Robolectric.buildActivity(LoginSignupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginSignupActivity.class)).setup().get();
    }

    /** Opens a dialog with its button and fills its fields in order. */
    private static Dialog open(Activity screen, int button, int[] fields, String... values) {
        screen.findViewById(button).performClick();
        // getLatestDialog returns the dialog the click just showed; values are matched to fields
        // by position, so values needs at least as many entries as fields.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        return dialog;
    }

    /**
     * Field order for open: the first field, mEtName, takes the email in both dialogs, as the test
     * values show.
     */
    private static final int[] SIGNUP = {R.id.mEtName, R.id.mEtUserName, R.id.mEtPass, R.id.mEtConfirmPass};
    private static final int[] LOGIN = {R.id.mEtName, R.id.mEtPass};

    @Test
    public void signUpFromTheDrawerStoresTheUserAndHomeShowsTheName() throws Exception {
        ActivityController<HomeActivity> home = HomeActivityTest.startHome();
        home.get().findViewById(R.id.txtLogin).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // The login screen is built from the intent the drawer fired, as the app would start it.
        LoginSignupActivity screen = Robolectric.buildActivity(LoginSignupActivity.class, intent).setup().get();

        String name = "signup" + System.nanoTime();
        // nanoTime makes the email and user name new on each run, and matching passwords let every
        // field check pass.
        Dialog dialog = open(screen, R.id.btnSignup, SIGNUP, name + "@example.com", name, "secret1", "secret1");
        dialog.findViewById(R.id.txt_save).performClick();
        // The dialog closes once the request is sent; finishing and RESULT_OK follow only when the
        // reply is handled.
        assertFalse(dialog.isShowing());
        TestHost.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(SharedPreferencesHelper.getInstance().getBoolean("is_login", false));
        UserModel user = SharedPreferencesHelper.getInstance().getSavedUserModel();
        assertEquals(name, user.getUsername());
        // A saved id above zero shows the backend's reply, not an empty model, was stored.
        assertTrue(user.getUser_id() > 0);

        // Pausing and resuming Home makes it read the stored user and show the name in place of
        // Login.
        home.pause().resume();
        TextView txtName = home.get().findViewById(R.id.txtName);
        assertEquals(View.VISIBLE, txtName.getVisibility());
        assertEquals(name, txtName.getText().toString());
        assertEquals(View.GONE, home.get().findViewById(R.id.txtLogin).getVisibility());
    }

    @Test
    public void logInWithEmailAfterAWrongPassword() throws Exception {
        String name = "login" + System.nanoTime();
        // The account is created directly on the backend with password right1, so the screen only
        // has to log in.
        JSONObject user = TestHost.post("user.php", new JSONObject().put("action", "signup").put("email", name + "@example.com")
                .put("name", name).put("password", "right1")).getJSONObject("data");
        LoginSignupActivity screen = start();

        open(screen, R.id.btnLogin, LOGIN, name + "@example.com", "wrong1").findViewById(R.id.txt_save).performClick();
        // The failure arrives as a toast from another thread, so it is waited for; the screen must
        // stay open and nothing be saved.
        TestHost.waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(SharedPreferencesHelper.getInstance().getBoolean("is_login", false));

        open(screen, R.id.btnLogin, LOGIN, name + "@example.com", "right1").findViewById(R.id.txt_save).performClick();
        TestHost.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(SharedPreferencesHelper.getInstance().getBoolean("is_login", false));
        // Logging in by email must save the same user_id the signup returned.
        assertEquals(user.getInt("user_id"), SharedPreferencesHelper.getInstance().getSavedUserModel().getUser_id());
    }

    @Test
    public void fieldChecksShowTheirMessageAndSendNothing() throws Exception {
        LoginSignupActivity screen = start();
        // Each case breaks one field of an otherwise valid sign-up; messages[i] is the toast
        // expected for signups[i].
        String[][] signups = {
                {"", "someone", "secret1", "secret1"},
                {"not-an-email", "someone", "secret1", "secret1"},
                {"someone@example.com", "", "secret1", "secret1"},
                {"someone@example.com", "someone", "", "secret1"},
                {"someone@example.com", "someone", "secret1", ""},
                {"someone@example.com", "someone", "secret1", "secret2"}};
        int[] messages = {R.string.txt_error_email, R.string.txt_error_enter_valid_email, R.string.txt_error_name,
                R.string.txt_error_password, R.string.txt_error_conf_password, R.string.txt_error_password_not_match};
        for (int i = 0; i < signups.length; i++) {
            Dialog dialog = open(screen, R.id.btnSignup, SIGNUP, signups[i]);
            dialog.findViewById(R.id.txt_save).performClick();
            assertEquals(screen.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            // Nothing was sent: the dialog stays open (it closes only when a request goes out).
            assertTrue(dialog.isShowing());
            // Closing the dialog keeps the next case's getLatestDialog pointing at its own new
            // dialog.
            dialog.findViewById(R.id.close_btn).performClick();
        }
        // "someone" is not an email yet passes the login's first check, so login only requires
        // both fields to be filled.
        String[][] logins = {{"", "secret1"}, {"someone", ""}};
        int[] loginMessages = {R.string.txt_error_email, R.string.txt_error_password};
        for (int i = 0; i < logins.length; i++) {
            Dialog dialog = open(screen, R.id.btnLogin, LOGIN, logins[i]);
            dialog.findViewById(R.id.txt_save).performClick();
            assertEquals(screen.getString(loginMessages[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // A final idle lets anything queued run before checking that the screen did not finish and
        // nobody was logged in.
        TestHost.idle();
        assertFalse(screen.isFinishing());
        assertFalse(SharedPreferencesHelper.getInstance().getBoolean("is_login", false));
    }
}
