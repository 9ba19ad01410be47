/*
 * Signs a user in from three text fields: doLogin checks the input, runs XtreamAPI.doAuth on a
 * worker thread and comes back to the UI thread to act on the reply. An active account goes
 * through saveAccount, which encrypts each value with a key kept in the scytale Store and writes
 * it to private preferences. LoadingActivity is then started and this screen finishes. Any other
 * reply leaves the user here with a toast.
 */
package live.onlyp.snxtst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.SecretKey;

import live.onlyp.snxtst.apiservices.AuthAPI;

/**
 * Signs in to the Xtream server and keeps the account data, encrypted, in the "IPTVsnxtstData" preferences.
 */
public class LoginActivity extends Activity {

    /**
     * Bound in onCreate; doLogin reads them, so it must not run before setContentView and the
     * lookups.
     */
    EditText serverURLField;
    EditText usernameField;
    EditText passwordField;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        serverURLField = findViewById(R.id.serverURLField);
        usernameField = findViewById(R.id.usernameField);
        passwordField = findViewById(R.id.passwordField);
        loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(view -> doLogin());
    }

    void doLogin() {
        // Server and user name are trimmed but the password is not, so spaces typed around a
        // password are sent as they are.
        String serverURL = serverURLField.getText().toString().trim();
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();

        if (serverURL.isEmpty() || username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Preencha o servidor, o usuário e a senha.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Adds a trailing slash, e.g. a server text ending in ":8080" gains "/" after the port;
        // text already ending in "/" is left alone.
        if (!serverURL.endsWith("/")) {
            serverURL = serverURL + "/";
        }

        // Disabled so a second tap cannot start a parallel login; the reply handler turns it back
        // on before choosing a branch.
        loginButton.setEnabled(false);
        // Final copy for the lambdas, since serverURL was reassigned above.
        final String url = serverURL;
        new Thread(() -> {
            AuthAPI auth;
            try {
                auth = XtreamAPI.doAuth(url, username, password);
            } catch (Exception e) { //Malformed server URL
                // A blank reply has auth 0 and a null status and message, so it ends in the
                // generic toast below.
                auth = new AuthAPI();
            }
            final AuthAPI result = auth;
            runOnUiThread(() -> {
                loginButton.setEnabled(true);
                // Both checks are needed: auth 1 with any status other than "Active" is refused,
                // and "Active".equals also copes with a null status.
                if (result.getAuth() == 1 && "Active".equals(result.getStatus())) {
                    saveAccount(url, username, password, result.getExp_date());
                    startActivity(new Intent(LoginActivity.this, LoadingActivity.class));
                    // Finishing removes the login screen from the back stack.
                    finish();
                } else if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                    Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, "Não foi possível acessar sua conta. Verifique os dados.", Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    private void saveAccount(String serverURL, String username, String password, String expDate) {
        String expireDate = "";
        try {
            // exp_date is in seconds, hence the factor 1000 for Date's milliseconds; a null or
            // non-numeric value throws NumberFormatException and leaves the empty string.
            expireDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(expDate) * 1000));
        } catch (Exception ignored) { //No expiry date
        }

        Store store = new Store(getApplicationContext());
        // The key is generated only on the first save and reused afterwards, so values written by
        // earlier logins stay readable with the same key.
        if (!store.hasKey("IPTVsnxtst")) {
            store.generateSymmetricKey("IPTVsnxtst", null);
        }
        SecretKey key = store.getSymmetricKey("IPTVsnxtst", null);
        Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);

        SharedPreferences sharedPref = getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE);
        sharedPref.edit()
                .putString("serverURL", crypto.encrypt(serverURL, key))
                .putString("username", crypto.encrypt(username, key))
                .putString("password", crypto.encrypt(password, key))
                .putString("expireDate", crypto.encrypt(expireDate, key))
                .putString("homeCategory", crypto.encrypt(getString(R.string.home_category), key))
                .putString("signalingServer", crypto.encrypt(getString(R.string.signaling_server), key))
                .apply();
    }
}
