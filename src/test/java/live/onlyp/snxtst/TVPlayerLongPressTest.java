/*
 * Checks the long-press dialog of the live TV player against the Room database. Setup signs in,
 * writes two categories with one channel each (stream ids 101 and 201), and starts the P2P engine.
 * It then creates TVPlayerActivity and waits for its categories, then starts, resumes and shows it
 * and waits for channel rows. Each test long-presses the first visible channel, clicks a dialog
 * button through choose, and checks both the button text and the stored flags. Each choice reloads
 * the list with a new adapter, so choose and the favourites step wait for the adapter reference to
 * change before reading the list.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.sdk.P2pEngine;

import java.util.ArrayList;
import java.util.List;

import live.onlyp.snxtst.db.AppDatabase;
import live.onlyp.snxtst.db.Channel;
import live.onlyp.snxtst.db.ChannelCategory;
import live.onlyp.snxtst.db.DatabaseClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TVPlayerLongPressTest {

    AppDatabase db;
    TVPlayerActivity tv;

    @Before
    public void openLiveTv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stores the encrypted account the activity reads, with an empty home category.
        XtreamSyncTest.signIn(context, "");
        db = DatabaseClient.getInstance(context).getAppDatabase();
        List<ChannelCategory> categories = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            ChannelCategory category = new ChannelCategory();
            category.setCategoryId(i);
            category.setName(i == 1 ? "Notícias" : "Esportes");
            categories.add(category);
            Channel channel = new Channel();
            channel.setNum(i);
            // Stream ids come out as 101 for Canal 1 and 201 for Canal 2, and the favourites test
            // checks for 101.
            channel.setStreamId(100 * i + 1);
            channel.setName("Canal " + i);
            channel.setCategoryId(i);
            channels.add(channel);
        }
        db.channelCategoryDao().updateAll(categories);
        db.channelDao().updateAll(channels);
        P2pEngine.init(context, "YOUR_P2P_ENGINE_TOKEN", new P2pConfig.Builder().build());

        ActivityController<TVPlayerActivity> controller = Robolectric.buildActivity(TVPlayerActivity.class).create();
        tv = controller.get();
        // The categories are awaited right after create, before the activity is started, resumed
        // and made visible.
        XtreamSyncTest.await(() -> !tv.channelCategories.isEmpty());
        controller.start().resume().visible();
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getChildCount() > 0);
    }

    /** Long-presses the first channel shown and gives the dialog it opens. */
    private AlertDialog longPressFirstChannel() throws Exception {
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getChildCount() > 0);
        // Child 0 is the top row, which both tests expect to be Canal 1 of the category Notícias.
        tv.channelsRecyclerView.getChildAt(0).performLongClick();
        // Robolectric keeps the latest AlertDialog shown, and the cast expects the long press to
        // have shown a platform AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button and waits for the channel list it reloads. */
    private String choose(AlertDialog dialog, int which) throws Exception {
        // The adapter before the click: the reload installs a new one, so a changed reference
        // marks the reload as done.
        Object shown = tv.channelsRecyclerView.getAdapter();
        // Read before clicking, while the dialog is still showing.
        String text = dialog.getButton(which).getText().toString();
        dialog.getButton(which).performClick();
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != shown);
        return text;
    }

    @Test
    public void favouriteAppearsInFavoritosAndGoesAway() throws Exception {
        // The positive button adds a channel that is not yet a favourite, and afterwards its
        // stream id 101 is the first favourite.
        assertEquals("Adicionar \"Canal 1\" aos favoritos", choose(longPressFirstChannel(), DialogInterface.BUTTON_POSITIVE));
        assertEquals(101, db.channelDao().getFavorites().get(0).getStreamId());

        Object shown = tv.channelsRecyclerView.getAdapter();
        // DPAD_LEFT with a null event switches the list to favourites, which then holds only Canal
        // 1.
        tv.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != shown);
        assertEquals(1, tv.channels.size());
        assertEquals("Canal 1", tv.channels.get(0).getName());

        // Pressed again on the same channel, the positive button now removes it, which clears both
        // the favourites query and the flag on the channel row.
        assertEquals("Remover \"Canal 1\" dos favoritos", choose(longPressFirstChannel(), DialogInterface.BUTTON_POSITIVE));
        assertTrue(db.channelDao().getFavorites().isEmpty());
        assertFalse(db.channelDao().getFromCategory(1).get(0).isFavorite());
    }

    @Test
    public void lockedCategoryReadsAsLockedUntilUnlocked() throws Exception {
        // The negative button locks the category of the pressed channel, and only Notícias at
        // index 0 reads as locked.
        assertEquals("Bloquear a categoria \"Notícias\"", choose(longPressFirstChannel(), DialogInterface.BUTTON_NEGATIVE));
        List<ChannelCategory> withLocks = db.channelCategoryDao().getAllWithLockStatus();
        assertTrue(withLocks.get(0).isLocked());
        assertFalse(withLocks.get(1).isLocked());

        // The same button now unlocks the category again.
        assertEquals("Desbloquear a categoria \"Notícias\"", choose(longPressFirstChannel(), DialogInterface.BUTTON_NEGATIVE));
        assertFalse(db.channelCategoryDao().getAllWithLockStatus().get(0).isLocked());
    }
}
