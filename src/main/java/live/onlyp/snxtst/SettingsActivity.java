/*
 * Shows a list of three settings screens and swaps the matching detail fragment into
 * setting_detail_container when an entry is tapped. onCreate sets the layout, then
 * setupRecyclerView puts the account screen in the container and attaches the adapter. The adapter
 * tags each row with its position, and its one shared click listener maps that position to a
 * fragment through a switch, so the order of settingsScreens must match the case numbers 0, 1 and
 * 2.
 */
package live.onlyp.snxtst;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A SettingsActivity item as a list, and settings details in a fragment container
 */
public class SettingsActivity extends AppCompatActivity {
    int activeSettingIndex;
    //Each settings screen
    String[] settingsScreens = new String[]{"Dados da Conta", "Bloqueios", "Player"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById; otherwise settings_list is not found and
        // setupRecyclerView receives null.
        setContentView(R.layout.activity_settings);

        RecyclerView itemsList = findViewById(R.id.settings_list);
        setupRecyclerView(itemsList);
    }

    /**
     * Start the items as default, showing information of account,
     * and setups the list events.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        activeSettingIndex = 0;

        //Load the first option, unless a recreated activity got its screen back
        Fragment fragment = new AccountInfoFragment();
        // After a rotation the fragment manager restores the screen that was shown into the
        // container, so the account screen is only added when the container is empty, and the
        // fragment built above is otherwise not added.
        if (getSupportFragmentManager().findFragmentById(R.id.setting_detail_container) == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_detail_container, fragment)
                    .commit();

        //And load the options into the items list
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(this, settingsScreens));
    }

    public static class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final SettingsActivity mParentActivity;
        private final String[] mValues;
        /**
         * One listener serves every row and reads the row position from the view tag set in
         * onBindViewHolder; for example, tapping the second row (position 1, "Bloqueios") builds a
         * LocksFragment.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                int selectedOpt = (int)view.getTag();
                Log.d("IPTVsnxtst", "Clicked " + selectedOpt);
                switch (selectedOpt) {
                    case 0:
                        fragment = new AccountInfoFragment();
                        break;
                    case 1:
                        fragment = new LocksFragment();
                        break;
                    case 2:
                        fragment = new PlayerSettingsFragment();
                        break;
                    default:
                        // Any position outside 0 to 2 leaves the current screen in place.
                        return;
                }
                // replace removes whatever fragment is in the container, so only one settings
                // screen is shown at a time.
                mParentActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.setting_detail_container, fragment)
                        .commit();
            }
        };

        SimpleItemRecyclerViewAdapter(SettingsActivity parent, String[] items) {
            mValues = items;
            mParentActivity = parent;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settings_itemlist, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.settingNameView.setText(mValues[position]);

            // The tag is a boxed Integer position, which the listener casts back with (int);
            // setting it on every bind keeps it correct when a recycled row is reused for another
            // position.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(mOnClickListener);
        }

        @Override
        public int getItemCount() {
            return mValues.length;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView settingNameView;

            ViewHolder(View view) {
                super(view);
                settingNameView = view.findViewById(R.id.settingName);
            }
        }
    }
}
