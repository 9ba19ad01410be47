/*
 * Settings screen with one switch that stores, under "externalPlayer" in the "IPTVsnxtstData"
 * preferences, whether MovieActivity plays movies in an outside app. It also creates the
 * "IPTVsnxtst" keystore key if it does not exist yet. MovieActivity uses that same alias to
 * decrypt the stored server URL and credentials.
 */
package live.onlyp.snxtst;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

public class PlayerSettingsFragment extends Fragment {

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_player_settings, container, false);
        SwitchMaterial externalPlayerSwitch = rootView.findViewById(R.id.external_player_switch);
        Store store = new Store(rootView.getContext());
        // Generates the symmetric key only when the alias is missing, so any key already there is
        // kept.
        if(!store.hasKey("IPTVsnxtst"))
            store.generateSymmetricKey("IPTVsnxtst", null);
        store.getSymmetricKey("IPTVsnxtst", null);
        new Crypto(Options.TRANSFORMATION_SYMMETRIC);
        SharedPreferences sharedpreferences = rootView.getContext().getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE);
        // Starts from the stored value. The default false means the in-app player.
        externalPlayerSwitch.setChecked(sharedpreferences.getBoolean("externalPlayer", false));
        // Attached after setChecked, so setting the initial state does not write a preference.
        externalPlayerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("externalPlayer", isChecked);
                // apply writes to disk in the background but updates the in-memory value at once,
                // so a later read in the same process sees the new value.
                editor.apply();
            }
        });
        return rootView;
    }
}
