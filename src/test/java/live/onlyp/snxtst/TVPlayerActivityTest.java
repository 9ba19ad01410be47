package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.LockedChannelCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TVPlayerActivityTest {

    TVPlayerActivity tv;

    /** Presses a view and waits until the list shows the named category with the given number of channels. */
    private void press(int id, String category, int channels) throws Exception {
        Object shown = tv.channelsRecyclerView.getAdapter();
        tv.findViewById(id).performClick();
        assertEquals(category, ((TextView) tv.findViewById(R.id.activeCategoryName)).getText().toString());
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != shown && tv.channelsRecyclerView.getAdapter() != null
                && tv.channelsRecyclerView.getAdapter().getItemCount() == channels);
    }

    private void unlockWith(String password) {
        tv.unlockButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.unlockPassword)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesTurnThroughFavoritosAndALockedOneOpensWith0000() throws Exception {
        MainActivity main = MainActivityTest.syncedMain();
        LockedChannelCategory lock = new LockedChannelCategory();
        lock.setCategoryId(2);
        lock.setLocked(true);
        DatabaseClient.getInstance(main).getAppDatabase().lockedChannelCategoryDao().insert(lock);

        ActivityController<TVPlayerActivity> controller = Robolectric.buildActivity(TVPlayerActivity.class).create();
        tv = controller.get();
        XtreamSyncTest.await(() -> tv.channelCategories != null);
        Thread.sleep(1000); // onCreate starts the category load twice: let both end before pressing anything
        controller.start().resume().visible();
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != null && tv.channelsRecyclerView.getAdapter().getItemCount() == 3);

        tv.findViewById(R.id.nextCategory).performClick();
        assertEquals("Esportes", ((TextView) tv.findViewById(R.id.activeCategoryName)).getText().toString());
        assertEquals(View.VISIBLE, tv.unlockButton.getVisibility());
        assertEquals(View.GONE, tv.channelsRecyclerView.getVisibility());
        unlockWith("1234");
        assertEquals(View.VISIBLE, tv.unlockButton.getVisibility());
        unlockWith("0000");
        assertEquals(View.GONE, tv.unlockButton.getVisibility());
        XtreamSyncTest.await(() -> tv.channelsRecyclerView.getAdapter() != null && tv.channelsRecyclerView.getAdapter().getItemCount() == 2);

        press(R.id.nextCategory, "Infantil", 2);
        press(R.id.nextCategory, "FAVORITOS", 0);
        press(R.id.nextCategory, "Notícias", 3);
        press(R.id.prevCategory, "FAVORITOS", 0);
        assertEquals(main.getResources().getColor(R.color.yellow),
                ((TextView) tv.findViewById(R.id.activeCategoryName)).getCurrentTextColor());
    }
}
