/*
 * Walks the launch chain in one test. After StandIns.start(), LoadingActivity is built and its
 * next started intent must name MainActivity. That same intent then builds MainActivity, which
 * with no account signed in must start LoginActivity. Each hop reads the intent that the shadow
 * recorded instead of starting the next screen itself.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The app's start (the README's example): the stand-ins, the launcher, MainActivity and, for a new user, LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainWhichSendsANewUserToLogin() throws Exception {
        StandIns.start();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent toMain = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // MainActivity is built from toMain, so any extras or flags LoadingActivity put on the
        // intent reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
    }
}
