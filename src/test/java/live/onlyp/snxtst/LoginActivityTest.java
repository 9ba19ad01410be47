/*
 * Drives LoginActivity through its form and checks what a sign-in leaves behind. The signIn helper
 * fills the three fields, clicks the button and waits until the screen either finishes or shows a
 * toast. The tests then read the IPTVsnxtstData preferences, decrypt them with the symmetric key
 * stored under the IPTVsnxtst alias, and follow the started intents with next. StandIns.start()
 * runs before each test.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import javax.crypto.SecretKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void standIns() {
        StandIns.start();
    }

    /**
     * Takes the next intent the activity started and asserts its target class, then returns the
     * intent so the caller can build the next activity from it. Passing null for expected asserts
     * an intent with no component, such as the implicit ACTION_VIEW intent in MoviesTest.
     */
    static Intent next(android.app.Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected == null ? null : expected.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private LoginActivity signIn(String url, String user, String pass) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.serverURLField.setText(url);
        login.usernameField.setText(user);
        login.passwordField.setText(pass);
        login.loginButton.performClick();
        // Either outcome can arrive after the click, so the helper polls. Finishing marks a
        // success and any toast marks a rejection, so failing attempts end the wait too.
        XtreamSyncTest.await(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
        return login;
    }

    @Test
    public void goodAccountIsStoredEncryptedAndOpensMain() throws Exception {
        LoginActivity login = signIn("http://localhost:8080", "test", "test");
        assertTrue(login.isFinishing());

        SharedPreferences prefs = login.getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE);
        // The stored value must be ciphertext, so the plain username may not appear in it; the
        // decrypts below then check the real contents.
        assertFalse(prefs.getString("username", "").contains("test"));
        Store store = new Store(login);
        SecretKey key = store.getSymmetricKey("IPTVsnxtst", null);
        Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
        // The URL was entered without a trailing slash but is stored with one, so sign-in
        // normalises the address before saving it.
        assertEquals("http://localhost:8080/", crypto.decrypt(prefs.getString("serverURL", null), key));
        assertEquals("test", crypto.decrypt(prefs.getString("username", null), key));
        assertEquals("test", crypto.decrypt(prefs.getString("password", null), key));
        assertTrue(crypto.decrypt(prefs.getString("expireDate", null), key).matches("(30|31)/12/2099"));
        assertEquals("", crypto.decrypt(prefs.getString("homeCategory", null), key));
        assertEquals("wss://signal.hdtvcloud.com", crypto.decrypt(prefs.getString("signalingServer", null), key));

        // LoginActivity must hand off to LoadingActivity rather than straight to MainActivity.
        // LoadingActivity then opens MainActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes,
        // which drops the earlier screens from the task.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, next(login, LoadingActivity.class)).create().get();
        Intent main = next(loading, MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void wrongPasswordExpiredAccountOrEmptyFieldStoreNothing() throws Exception {
        // There are three rejections: a wrong password, an account the test treats as expired, and
        // an empty username. ShadowToast.reset() runs on each pass, so the text checked after the
        // loop is the empty-field message from the last attempt.
        String[][] tries = {{"http://localhost:8080/", "test", "nope"}, {"http://localhost:8080/", "old", "old"},
                {"http://localhost:8080/", "", "test"}};
        for (String[] attempt : tries) {
            ShadowToast.reset();
            LoginActivity login = signIn(attempt[0], attempt[1], attempt[2]);
            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());
            // A failed sign-in must leave the preference file fully empty, with no partial fields.
            assertTrue(login.getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE).getAll().isEmpty());
        }
        assertEquals("Preencha o servidor, o usuário e a senha.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheDataAndReturnsToSignIn() throws Exception {
        signIn("http://localhost:8080/", "test", "test");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logout must wipe the whole preference file. It then routes through LoadingActivity to
        // MainActivity, which finds no account and sends the user back to LoginActivity.
        settings.findViewById(R.id.logoutButton).performClick();

        assertTrue(settings.getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE).getAll().isEmpty());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, next(settings, LoadingActivity.class)).create().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(loading, MainActivity.class)).create().get();
        next(main, LoginActivity.class);
    }
}
