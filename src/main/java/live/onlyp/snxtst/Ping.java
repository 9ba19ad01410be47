/*
 * Sends a GET heartbeat carrying the app key and the username, first at once and then every 60
 * seconds.
 */
package live.onlyp.snxtst;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class Ping {

    private static RequestQueue queue;

    public static void start(Context context, String username){
        // The Handler is tied to the calling thread's looper, so start must be called from a
        // thread that has one. The runnable reschedules itself with no end, and each call to start
        // begins another separate loop.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                doPing(context, username);
                handler.postDelayed(this, 60000);
            }
        });
    }

    private static void doPing(Context context, String username){
        try {
            // One Volley queue, made at the first ping, serves every ping. Errors are only printed,
            // and any exception is swallowed so the loop keeps rescheduling.
            if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
            String serverURLPing = "https://iptvapi.example/ping/"+context.getResources().getString(R.string.app_key)+"/"+username;
            StringRequest stringRequestPing = new StringRequest(Request.Method.GET, serverURLPing,
                    resPing -> {}, Throwable::printStackTrace
            );
            queue.add(stringRequestPing);
        } catch (Exception ignored){}
    }

}
