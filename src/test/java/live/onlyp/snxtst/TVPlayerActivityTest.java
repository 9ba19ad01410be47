/*
 * Exercises TVPlayerActivity's category paging, locked categories and channel rows. press clicks
 * next or previous and waits until the channel list shows a new adapter with the expected count.
 * unlockWith opens the unlock dialog, types a password, confirms and drains the main looper. The
 * first two tests seed a LockedChannelCategory after a full sync and check that 0000, or a stored
 * unlockPassword, opens it. The third binds ChannelsAdapter rows directly to check how a reused
 * row shows logo and programme.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Date;

import live.onlyp.snxtst.db.Channel;
import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.EpgProgram;
import live.onlyp.snxtst.db.LockedChannelCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TVPlayerActivityTest {

    /**
     * press and unlockWith both use this field, so each test must assign it before calling them.
     */
    TVPlayerActivity tv;

    /** Presses a view and waits until the list shows the named category with the given number of channels. */
    private void press(int id, String category, int channels) throws Exception {
        // The current adapter is kept so the wait can tell the new category's adapter from the one
        // already shown, even when both hold the same count.
        Object shown = tv.channelsRecyclerView.getAdapter();
        tv.findViewById(id).performClick();
        assertEquals(category, ((TextView) tv.findViewById(R.id.activeCategoryName)).getText().toString());
        // The label is asserted right after the click, while the list is polled, so the name must
        // change at once and the channels may follow later.
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != shown && tv.channelsRecyclerView.getAdapter() != null
                && tv.channelsRecyclerView.getAdapter().getItemCount() == channels);
    }

    private void unlockWith(String password) {
        tv.unlockButton.performClick();
        // The latest dialog is the one the button just opened, and the unlockPassword field is in
        // its custom view.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.unlockPassword)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirm step posted to the main thread, so visibility can be
        // checked straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesTurnThroughFavoritosAndALockedOneOpensWith0000() throws Exception {
        MainActivity main = MainActivityTest.syncedMain();
        LockedChannelCategory lock = new LockedChannelCategory();
        // Category 2 is Esportes, the category reached by one press of next from the start.
        lock.setCategoryId(2);
        lock.setLocked(true);
        DatabaseClient.getInstance(main).getAppDatabase().lockedChannelCategoryDao().insert(lock);

        ActivityController<TVPlayerActivity> controller = Robolectric.buildActivity(TVPlayerActivity.class).create();
        tv = controller.get();
        XtreamSyncTest.await(() -> !tv.channelCategories.isEmpty());
        Thread.sleep(1000); // onCreate starts the category load twice: let both end before pressing anything
        controller.start().resume().visible();
        // The start category, Notícias, shows 3 channels before any paging.
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != null && tv.channelsRecyclerView.getAdapter().getItemCount() == 3);

        tv.findViewById(R.id.nextCategory).performClick();
        assertEquals("Esportes", ((TextView) tv.findViewById(R.id.activeCategoryName)).getText().toString());
        assertEquals(View.VISIBLE, tv.unlockButton.getVisibility());
        // While the category is locked, the unlock button takes the place of the channel list.
        assertEquals(View.GONE, tv.channelsRecyclerView.getVisibility());
        unlockWith("1234");
        // A wrong password leaves the button in place, so the category stays locked.
        assertEquals(View.VISIBLE, tv.unlockButton.getVisibility());
        unlockWith("0000");
        assertEquals(View.GONE, tv.unlockButton.getVisibility());
        // With no unlockPassword stored, 0000 opens Esportes and its 2 channels show.
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != null && tv.channelsRecyclerView.getAdapter().getItemCount() == 2);

        press(R.id.nextCategory, "Infantil", 2);
        // FAVORITOS follows the last category and holds no channels here; next from it wraps to
        // Notícias, and prev comes back.
        press(R.id.nextCategory, "FAVORITOS", 0);
        press(R.id.nextCategory, "Notícias", 3);
        press(R.id.prevCategory, "FAVORITOS", 0);
        // Reached by prev, FAVORITOS shows its name in the yellow color.
        assertEquals(main.getResources().getColor(R.color.yellow),
                ((TextView) tv.findViewById(R.id.activeCategoryName)).getCurrentTextColor());
    }

    @Test
    public void screenShownBeforeTheCategoriesLoadFillsItsListOpensWithTheStoredPasswordAndShowsTheNextProgramme() throws Exception {
        MainActivity main = MainActivityTest.syncedMain();
        LockedChannelCategory lock = new LockedChannelCategory();
        lock.setCategoryId(1);
        lock.setLocked(true);
        DatabaseClient.getInstance(main).getAppDatabase().lockedChannelCategoryDao().insert(lock);
        // The stored unlockPassword is expected to take the place of 0000, which the test then
        // shows is refused.
        main.getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE).edit().putString("unlockPassword", "4321").commit();

        synchronized (DatabaseClient.class) { // the category load waits for the database until the screen shows
            tv = Robolectric.buildActivity(TVPlayerActivity.class).setup().get();
        }
        // The button becomes visible because the first category, category 1, is locked.
        XtreamSyncTest.await(() -> tv.unlockButton.getVisibility() == View.VISIBLE);
        Thread.sleep(1000); // both category loads end
        // Drains whatever the two loads posted before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notícias", ((TextView) tv.findViewById(R.id.activeCategoryName)).getText().toString());
        unlockWith("0000");
        assertEquals(View.VISIBLE, tv.unlockButton.getVisibility());
        unlockWith("4321");
        // getChildCount is used rather than the item count, so the row clicked next is already
        // laid out.
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != null && tv.channelsRecyclerView.getChildCount() == 3);

        tv.channelsRecyclerView.getChildAt(0).performClick();
        Channel channel = tv.activeChannel;
        // The next programme is the one on the active channel's EPG id that starts exactly when
        // the current one stops; get() fails the test if no such programme is stored.
        String next = DatabaseClient.getInstance(main).getAppDatabase().epgProgramDao().getAll().stream()
                .filter(p -> p.getChannelId().equals(channel.getEpgId()) && p.getStart().equals(channel.getCurrentProgramStop()))
                .map(EpgProgram::getTitle).findFirst().get();
        assertEquals("A seguir: " + next, ((TextView) tv.findViewById(R.id.next_program)).getText().toString());
    }

    @Test
    public void aRowBoundToAnotherChannelShowsThatChannelsProgrammeAndLogo() {
        Channel withProgramme = new Channel();
        withProgramme.setLogoUrl("http://localhost:8080/images/logo1.png");
        withProgramme.setCurrentProgramTitle("Jornal da Manhã");
        withProgramme.setCurrentProgramStart(new Date(System.currentTimeMillis() - 600000));
        withProgramme.setCurrentProgramStop(new Date(System.currentTimeMillis() + 600000));
        // Rows 0 and 2 are the same channel, with a logo and a current programme; row 1 is a bare
        // Channel. A single holder is reused for all three binds.
        ChannelsAdapter adapter = new ChannelsAdapter(Arrays.asList(withProgramme, new Channel(), withProgramme), -1, null, null);
        ChannelsAdapter.ChannelsViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).build();
        Picasso.setSingletonInstance(picasso); // as the app's PicassoProvider, which Robolectric doesn't start
        try {
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1);
            shadowOf(Looper.getMainLooper()).idle();
            // After row 1 is bound, the reused holder must not keep row 0's logo once Picasso's
            // pending work has run.
            assertNull(row.channelLogoView.getDrawable());
        } finally {
            // The static singleton is cleared because Picasso.setSingletonInstance refuses a
            // second instance, which would break later tests that install their own.
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            picasso.shutdown();
        }
        // This bind runs after Picasso has been shut down. Only the programme views are checked,
        // and both must be visible again after the bare row used the same holder.
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.programTitleView.getVisibility());
        assertEquals(View.VISIBLE, row.progressBar.getVisibility());
    }
}
