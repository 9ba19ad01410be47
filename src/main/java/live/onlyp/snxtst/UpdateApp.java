/*
 * Downloads an APK from a given URL in the background, shows a progress dialog while it runs, and
 * hands the saved file to the system package installer. onPreExecute opens an indeterminate
 * dialog, doInBackground streams the response into Download/IPTVUpdate.apk under external storage
 * and publishes a percentage after each chunk, onProgressUpdate turns that into a determinate bar,
 * and onPostExecute closes the dialog and shows a success or error toast. The activity is held
 * through a WeakReference so the task does not keep it from being collected.
 */
package live.onlyp.snxtst;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp  extends AsyncTask<String,Integer,Boolean>
{
    ProgressDialog bar; //Progress bar for update
    private final WeakReference<Activity> weakActivity;
    String url; //APK URL

    //Initialization
    public UpdateApp(Activity activity, String url) {
        weakActivity = new WeakReference<>(activity);
        this.url = url;
    }

    @Override
    protected void onPreExecute()
    {
        Activity activity = weakActivity.get();
        super.onPreExecute();

        //Initialize progress bar
        bar = new ProgressDialog(activity);
        bar.setCancelable(false);
        bar.setMessage("Baixando atualização...");
        bar.setIndeterminate(true);
        bar.setCanceledOnTouchOutside(false);
        bar.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        //Updating progress bar...
        bar.setIndeterminate(false);
        bar.setMax(100);
        bar.setProgress(values[0]);
        String msg = "";
        // Percentages are computed against a fixed size estimate, so they can pass 100 when the
        // file is larger; anything above 99 or below 0 shows the finishing message instead of a
        // number.
        if(values[0]> 99 || values[0]<0)
            msg = "Finalizando... ";
        else
            msg = "Baixando... " + values[0] + "%";

        bar.setMessage(msg);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        Activity activity = weakActivity.get();
        super.onPostExecute(result);
        bar.dismiss();      //Hides progress bar
        if(result) //If it worked...
            Toast.makeText(activity.getApplicationContext(),"Concluído!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity.getApplicationContext(),"Erro: tente novamente", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Boolean doInBackground(String... arg0)
    {
        // Stays true unless some step of the download, the file write or the installer launch
        // throws.
        Boolean flag = true;

        try {
            // The URL stored by the constructor is used; the values passed to execute in arg0 are
            // not read.
            URL obj = new URL(url); //Initial path to get APK
            HttpURLConnection c = (HttpURLConnection) obj.openConnection();
            c.setRequestMethod("GET");  //Setup request type as GET
            c.setDoOutput(false); //And just GET
            c.connect(); //Then open connection

            String PATH = Environment.getExternalStorageDirectory() + "/Download/";
            File file = new File(PATH);
            // mkdirs creates the Download folder if it is absent; its result is not checked, so a
            // failure only shows when the output stream is opened.
            file.mkdirs();

            File outputFile = new File(file, "IPTVUpdate.apk"); //Exported APK
            // Any earlier download with the same name is deleted before writing the new one.
            if(outputFile.exists()){
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = c.getInputStream(); //APK comes from the connection

            byte[] buffer = new byte[1024];
            int len1 = 0;
            int total = 0;
            int size = 28311552; //Approximated size
            while ((len1 = is.read(buffer)) != -1) { //Writes directly on external storage
                fos.write(buffer, 0, len1);
                total+=len1;
                // Multiplying by 100L first keeps the product in long, so it does not overflow
                // int; for example, after 14155776 bytes the step gives 1415577600 / 28311552 =
                // 50.
                publishProgress((int) ((total*100L)/size)); //Calculate %
            }
            fos.close();
            is.close();

            // Called only after both streams are closed, so the installer sees the complete file;
            // it runs on the background thread.
            OpenNewVersion(PATH);   //Open packageinstaller intent

        } catch (Exception e) { //Connection problems, file writing problems...
            Log.e("IPTVsnxtst", "Erro: " + e.getMessage());
            e.printStackTrace();

            flag = false;
        }
        return flag;
    }

    //Call APK installer
    void OpenNewVersion(String location) {
        Activity activity = weakActivity.get();
        //Setup a FileProvider to share the downloaded file with the installer
        Uri uri = FileProvider.getUriForFile(activity, "live.onlyp.snxtst.provider", new File(location +"IPTVUpdate.apk"));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK lets the installer start as its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
