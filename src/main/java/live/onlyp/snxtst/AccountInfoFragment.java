/*
 * Shows the signed-in account on a screen fragment: the app version, plus the username and expiry
 * date read from the shared preferences file and decrypted with a symmetric key held in the key
 * store. A logout button wipes the local database and every stored preference, then opens the
 * loading screen.
 */
package live.onlyp.snxtst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import javax.crypto.SecretKey;

import live.onlyp.snxtst.db.DatabaseClient;

public class AccountInfoFragment extends Fragment {

  View rootView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout
    rootView = inflater.inflate(R.layout.fragment_accountinfo, container, false);

    TextView txtUsername = rootView.findViewById(R.id.username);
    TextView txtExpireDate = rootView.findViewById(R.id.expire_date);
    TextView txtAppVersion = rootView.findViewById(R.id.app_version);

    txtAppVersion.setText(BuildConfig.VERSION_NAME);

    // Stored account data is encrypted with a symmetric key from the key store
    Store store = new Store(rootView.getContext());
    // The key is created on first use under the same alias the other screens use, so
    // getSymmetricKey below always has a key to return.
    if (!store.hasKey("IPTVsnxtst")) {
      store.generateSymmetricKey("IPTVsnxtst", null);
    }
    SecretKey key = store.getSymmetricKey("IPTVsnxtst", null);
    Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);

    SharedPreferences sharedPref = rootView.getContext().getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE);

    String encryptedUsername = sharedPref.getString("username", null);
    String encryptedExpireDate = sharedPref.getString("expireDate", null);

    // Both values must be present; if either is missing nothing is decrypted and the two text
    // views keep whatever the layout gives them.
    if (encryptedUsername != null && encryptedExpireDate != null) {
      String username = crypto.decrypt(encryptedUsername, key);
      String expireDate = crypto.decrypt(encryptedExpireDate, key);
      txtUsername.setText(username);
      txtExpireDate.setText(expireDate);
    }

    Button logoutButton = rootView.findViewById(R.id.logoutButton);

    // Tables and preferences, including the stored server address and credentials, are cleared
    // before the loading screen starts, so nothing from the old account remains when it opens.
    logoutButton.setOnClickListener(view -> {
      DatabaseClient.getInstance(rootView.getContext()).getAppDatabase().clearAllTables();

      SharedPreferences.Editor editor = sharedPref.edit();
      editor.clear();
      editor.apply();

      Intent login = new Intent(rootView.getContext(), LoadingActivity.class);
      startActivity(login);
    });

    return rootView;
  }
}
