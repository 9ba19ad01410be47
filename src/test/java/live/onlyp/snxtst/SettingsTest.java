/*
 * Checks SettingsActivity: the account details it shows, the category locks screen and the
 * external player switch. open clicks an item in settings_list and waits for a view that only the
 * chosen screen holds, using the shared settings field. The test seeds two channel categories
 * before building the activity. It toggles a lock on and off through its row, checking
 * LockedChannelCategoryDao after each click, then flips the player switch and reads the stored
 * preference.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import live.onlyp.snxtst.db.ChannelCategory;
import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.LockedChannelCategoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The test assigns this field before calling open, and open reads it inside its lambda.
     */
    SettingsActivity settings;

    /** Picks a settings screen from the list and gives the named view once that screen shows. */
    private View open(int screen, int view) throws Exception {
        // In this test, index 1 opens the locks screen and index 2 the player screen.
        MoviesTest.rows(settings.findViewById(R.id.settings_list)).getChildAt(screen).performClick();
        XtreamSyncTest.await(() -> settings.findViewById(view) != null);
        return settings.findViewById(view);
    }

    @Test
    public void eachScreenOpensAndLocksAndThePlayerSwitchAreStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XtreamSyncTest.signIn(context, "");
        List<ChannelCategory> categories = new ArrayList<>();
        for (String name : new String[]{"Notícias", "Adultos"}) {
            ChannelCategory category = new ChannelCategory();
            // Ids follow the list size, so Notícias gets 1 and Adultos gets 2.
            category.setCategoryId(categories.size() + 1);
            category.setName(name);
            categories.add(category);
        }
        // The categories are written straight to the database with no sync, and the locks screen
        // is expected to list exactly these two.
        DatabaseClient.getInstance(context).getAppDatabase().channelCategoryDao().updateAll(categories);
        LockedChannelCategoryDao locks = DatabaseClient.getInstance(context).getAppDatabase().lockedChannelCategoryDao();

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("test", ((TextView) settings.findViewById(R.id.username)).getText().toString());
        assertEquals("31/12/2099", ((TextView) settings.findViewById(R.id.expire_date)).getText().toString());
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) settings.findViewById(R.id.app_version)).getText().toString());

        RecyclerView lockRows = MoviesTest.rows((RecyclerView) open(1, R.id.locks_list));
        assertEquals(2, lockRows.getAdapter().getItemCount());
        CompoundButton lockSwitch = lockRows.getChildAt(1).findViewById(R.id.categoryLockSwitch);
        assertFalse(lockSwitch.isChecked());
        // Clicking the row, not the switch itself, toggles the lock; row 1 is Adultos, category 2.
        lockRows.getChildAt(1).performClick();
        assertTrue(lockSwitch.isChecked());
        // A row bound again, as when scrolled back into view, keeps the lock just set.
        lockRows.getAdapter().bindViewHolder(lockRows.getChildViewHolder(lockRows.getChildAt(1)), 1);
        assertTrue(lockSwitch.isChecked());
        // Only the clicked category gets a lock entry.
        assertNotNull(locks.getOne(2));
        assertNull(locks.getOne(1));
        lockRows.getChildAt(1).performClick();
        // A second click removes the entry rather than storing an unlocked one.
        assertNull(locks.getOne(2));

        // Clicking the switch alone must persist externalPlayer, read here through the application
        // context.
        open(2, R.id.external_player_switch).performClick();
        assertTrue(context.getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE).getBoolean("externalPlayer", false));
    }
}
