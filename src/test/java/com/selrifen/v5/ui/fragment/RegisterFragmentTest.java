/*
 * Exercises the sign-up form on the Entry screen in three ways. It checks the client-side rules
 * that put errors on fields, a successful sign-up that stores the session and reports the login to
 * the game, and a server refusal for a taken name. fill clears the errors of the four checked
 * fields, types all four values and presses register, so each call is a fresh submission. The two
 * error readers exist because the name and email fields hold their errors on the EditText, while
 * the password fields hold theirs on the TextInputLayout.
 */
package com.selrifen.v5.ui.fragment;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.selrifen.v5.R;
import com.selrifen.v5.SdkTestBase;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterFragmentTest extends SdkTestBase {

    /**
     * Set by each test before fill or the error readers run.
     */
    private BaseActivity activity;

    private void fill(String userName, String password, String confirm, String email) {
        ((EditText) activity.findViewById(R.id.com_gamota_edit_username)).setError(null);
        ((EditText) activity.findViewById(R.id.com_gamota_edit_email)).setError(null);
        ((TextInputLayout) activity.findViewById(R.id.com_gamota_editPasswordLayout)).setError(null);
        ((TextInputLayout) activity.findViewById(R.id.com_gamota_editConfirmPasswordLayout)).setError(null);
        ((EditText) activity.findViewById(R.id.com_gamota_edit_username)).setText(userName);
        ((EditText) activity.findViewById(R.id.com_gamota_editPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.com_gamota_editConfirmPassword)).setText(confirm);
        ((EditText) activity.findViewById(R.id.com_gamota_edit_email)).setText(email);
        activity.findViewById(R.id.com_gamota_btn_register).performClick();
    }

    private CharSequence error(int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private CharSequence layoutError(int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    @Test
    public void signUpStoresTheSessionTellsTheGameAndCloses() throws Exception {
        activity = startScreen("Entry").get();
        // The modulo caps the name at "hero" plus eight digits, 12 characters at most, well under
        // the 17 the form rejects.
        final String name = "hero" + System.nanoTime() % 100000000;
        fill(name, "secret1", "secret1", name + "@mail.com");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The first event reported is "login " followed by the name.
        assertEquals("login " + name, reported.get(0));
        assertTrue(preferences().getBoolean("isLogin", false));
        assertEquals(name, preferences().getString("userName", ""));
        assertFalse(preferences().getString("accessToken", "").isEmpty());
    }

    @Test
    public void aTakenNameShowsTheServerMessageAndTheFormStays() throws Exception {
        final String name = "taken" + System.nanoTime() % 100000000;
        // Registers the name directly first. %40 is the URL-encoded "@" in the form body.
        post("api/user/register", "username=" + name + "&password=secret1&email=" + name + "%40mail.com");
        activity = startScreen("Entry").get();
        fill(name, "secret1", "secret1", name + "@mail.com");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "username is taken".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(activity.isFinishing());
        assertFalse(preferences().getBoolean("isLogin", false));
        assertTrue(reported.isEmpty());
    }

    @Test
    public void theFormChecksRunInOrderAndStopAtTheFirstFailure() {
        activity = startScreen("Entry").get();
        // A 5-letter name fails the name check, and the password error stays null, so later checks
        // did not run.
        fill("abcde", "", "", "");
        assertEquals(activity.getString(R.string.username_characters), error(R.id.com_gamota_edit_username));
        assertNull(layoutError(R.id.com_gamota_editPasswordLayout));

        // 17 letters also fails. The 6-letter name used next passes.
        fill("abcdefghijklmnopq", "", "", "");
        assertEquals(activity.getString(R.string.username_characters), error(R.id.com_gamota_edit_username));

        // A 5-character password fails its length check, and the email error stays null because
        // that check is never reached.
        fill("abcdef", "12345", "", "");
        assertEquals(activity.getString(R.string.password_characters), layoutError(R.id.com_gamota_editPasswordLayout));
        assertNull(error(R.id.com_gamota_edit_email));

        // A space fails even though "123 456" is 7 characters long.
        fill("abcdef", "123 456", "", "");
        assertEquals(activity.getString(R.string.password_contain_white_space), layoutError(R.id.com_gamota_editPasswordLayout));

        fill("abcdef", "123456", "", "");
        // With the password passing, an empty email gets email_empty.
        assertEquals(activity.getString(R.string.email_empty), error(R.id.com_gamota_edit_email));

        fill("abcdef", "123456", "", "not-an-email");
        assertEquals(activity.getString(R.string.email_invalid), error(R.id.com_gamota_edit_email));

        // Every field is valid except the confirmation, which differs and is the last check, so
        // the screen stays open.
        fill("abcdef", "123456", "654321", "a@b.com");
        assertEquals(activity.getString(R.string.password_not_match), layoutError(R.id.com_gamota_editConfirmPasswordLayout));
        assertFalse(activity.isFinishing());
    }
}
