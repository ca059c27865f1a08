/*
 * Tests the account calls of AmtUser against the server: registration, login state, locking,
 * password change and reset, user info, cancellation and the check code image, plus the input
 * checks the SDK makes itself. Each test uses a fresh email. register() and login() pass the
 * check-code flag as false with a null code. Amt.initialize stores the app id and key that
 * requests carry, which the first test shows by changing the key between two registrations.
 */
package com.quatetor.sdk.android.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.quatetor.sdk.android.SdkCase;
import com.quatetor.sdk.android.bll.module.AmtUserItem;

import org.junit.Test;

public class AmtUserTest extends SdkCase {

    private final AmtUser user = new AmtUser();
    private final String email = unique("user") + "@example.com";

    /**
     * Registers with the same password twice and no check code.
     */
    private Answer register() throws Exception {
        return ask(a -> user.register(app, email, "secret1", "secret1", false, null, a));
    }

    private Answer login(String password) throws Exception {
        return ask(a -> user.login(app, email, password, false, null, a));
    }

    @Test
    public void requestsCarryTheAppIdAndKeyThatInitializeStored() throws Exception {
        Amt.initialize(APP_ID, "not-the-key", app);
        // The server refuses the request made with the wrong key. Initializing again with APP_KEY
        // lets the same registration succeed.
        assertEquals("unknown app id or wrong app key: seemore-ime", register().outcome());
        Amt.initialize(APP_ID, APP_KEY, app);
        assertEquals("success", register().value);
    }

    @Test
    public void loginFailsWithAWrongPasswordAndSucceedsWithTheRightOne() throws Exception {
        assertEquals("success", register().value);
        // Registering an existing email is refused.
        assertEquals("user " + email + " already exists", register().outcome());
        assertEquals("wrong password", login("secret2").outcome());
        // checkUserLogin answers "0" after a failed login, "1" after a successful one, and "0"
        // again after logout.
        assertEquals("0", ask(a -> user.checkUserLogin(app, email, a)).value);
        assertEquals("success", login("secret1").value);
        // A successful login stores the email in the "amt_file" preferences but no password.
        SharedPreferences stored = app.getSharedPreferences("amt_file", Context.MODE_PRIVATE);
        assertEquals(email, stored.getString("email", null));
        assertFalse(stored.contains("password"));
        assertEquals("1", ask(a -> user.checkUserLogin(app, email, a)).value);
        assertEquals("success", ask(a -> user.logout(app, email, a)).value);
        assertEquals("0", ask(a -> user.checkUserLogin(app, email, a)).value);
    }

    @Test
    public void checkCodeComesAsAnImageAndAWrongCodeIsRefused() throws Exception {
        // The check code arrives as a Drawable 80 pixels wide. A registration with the check code
        // on and the wrong code "abcd" is refused.
        Drawable image = (Drawable) ask(a -> user.getCheckCode(app, a)).value;
        assertEquals(80, image.getIntrinsicWidth());
        assertEquals("wrong check code",
                ask(a -> user.register(app, email, "secret1", "secret1", true, "abcd", a)).outcome());
    }

    @Test
    public void threeWrongPasswordsLockTheAccountUntilUnlocked() throws Exception {
        register();
        // Three wrong passwords lock the account, so even the right password is refused until
        // unlock succeeds.
        for (int i = 0; i < 3; i++) {
            login("secret2");
        }
        assertEquals("user " + email + " is locked", login("secret1").outcome());
        assertEquals("success", ask(a -> user.unlock(app, email, a)).value);
        assertEquals("ok", login("secret1").outcome());
    }

    @Test
    public void passwordIsChangedAndReset() throws Exception {
        register();
        // updatePassword takes the old password, the new one and its repeat. After resetPassword,
        // secret9 no longer works either.
        assertEquals("success", ask(a -> user.updatePassword(app, email, "secret1", "secret9", "secret9", a)).value);
        assertEquals("wrong password", login("secret1").outcome());
        assertEquals("ok", login("secret9").outcome());
        assertEquals("success", ask(a -> user.resetPassword(app, email, a)).value);
        assertEquals("wrong password", login("secret9").outcome());
    }

    @Test
    public void userInfoIsUpdatedAndReadBack() throws Exception {
        register();
        AmtUserItem item = new AmtUserItem();
        item.setUserEmail(email);
        item.setNickName("Xiao Ming");
        item.setmEmail("ming@example.org");
        item.setBirthPlace("Hangzhou");
        assertEquals("success", ask(a -> user.updateUserInfo(app, item, a)).value);
        AmtUserItem read = (AmtUserItem) ask(a -> user.getUserInfo(app, email, a)).value;
        assertEquals(email, read.getUserEmail());
        assertEquals("Xiao Ming", read.getNickName());
        assertEquals("ming@example.org", read.getmEmail());
        assertEquals("Hangzhou", read.getBirthPlace());
        // The login status is "0" because this test never logs in.
        assertEquals("0", read.getLoginStatus());
    }

    @Test
    public void cancelledAccountIsGone() throws Exception {
        register();
        // Cancellation needs the right password; after it, the server no longer knows the user.
        assertEquals("wrong password", ask(a -> user.cancellation(app, email, "secret2", a)).outcome());
        assertEquals("success", ask(a -> user.cancellation(app, email, "secret1", a)).value);
        assertEquals("no user " + email, login("secret1").outcome());
    }

    @Test
    public void theSdkRefusesEmptyFieldsAndBadValuesBeforeSending() throws Exception {
        assertEquals("邮箱、密码不能为空！", ask(a -> user.login(app, "", "secret1", false, null, a)).outcome());
        assertEquals("邮箱格式错误！", ask(a -> user.register(app, "not-an-email", "secret1", "secret1", false, null, a)).outcome());
        // "abc", three characters long, is refused for its length. A repeated password that
        // differs or is null is refused as a mismatch, in both register and updatePassword.
        assertEquals("请输入6~24位的密码！", ask(a -> user.register(app, email, "abc", "abc", false, null, a)).outcome());
        assertEquals("两次密码输入不相同！", ask(a -> user.register(app, email, "secret1", "secret2", false, null, a)).outcome());
        assertEquals("两次密码输入不相同！", ask(a -> user.register(app, email, "secret1", null, false, null, a)).outcome());
        assertEquals("两次密码输入不相同！",
                ask(a -> user.updatePassword(app, email, "secret1", "secret9", null, a)).outcome());
        // A null email for getUserInfo is reported through the callback.
        assertEquals("user email is empty", ask(a -> user.getUserInfo(app, null, a)).outcome());
        // None of the refused registrations above created an account, so logging in finds no user.
        assertTrue(login("secret1").outcome().startsWith("no user"));
    }
}
