/*
 * Inflates the locks layout and fills its list with every channel category and its lock status
 * from the app database.
 */
package live.onlyp.snxtst;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import live.onlyp.snxtst.db.DatabaseClient;

/**
 * The "Bloqueios" settings screen: every channel category with its lock switch.
 */
public class LocksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_locks, container, false);

        RecyclerView locksList = rootView.findViewById(R.id.locks_list);
        // The adapter gets the categories straight from the DAO each time the view is created.
        locksList.setAdapter(new CategoriesLockAdapter(DatabaseClient.getInstance(rootView.getContext())
                .getAppDatabase().channelCategoryDao().getAllWithLockStatus()));

        return rootView;
    }
}
