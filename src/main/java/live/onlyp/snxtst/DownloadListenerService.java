/*
 * Broadcast receiver that, whenever it is triggered, shows a toast and opens the package installer
 * on the file IPTVUpdate.apk in the public Downloads folder; it does not read the received intent.
 */
package live.onlyp.snxtst;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class DownloadListenerService extends BroadcastReceiver {

  public DownloadListenerService() {
  }

  @Override
  public void onReceive(Context context, Intent i) {
    Toast.makeText(context, "Atualização baixada, abrindo o instalador", Toast.LENGTH_LONG).show();

    String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
    String fileName = "IPTVUpdate.apk";
    destination += fileName;

    File file = new File(destination);

    Uri contentUri = Uri.parse("file://" + destination);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri fileUri = FileProvider.getUriForFile(context, "live.onlyp.snxtst.provider", file);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(fileUri);
      context.startActivity(intent);
    } else {
      Intent install = new Intent(Intent.ACTION_VIEW);
      install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      install.setDataAndType(contentUri, "application/vnd.android.package-archive");
      context.startActivity(install);
    }
  }
}
