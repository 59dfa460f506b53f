/*
 * Builds the info screen's dialogs and copies a bundled PDF manual to external storage before
 * opening it in a viewer app. Text for the contact and EULA dialogs comes from raw resources
 * decoded into strings. startCopy runs copyManualToSD on a background thread while a progress
 * dialog shows; copyManualToSD sets showManualUri, which showManual reads on the main thread
 * afterwards. When no app can open the PDF, or the user asks for the developer's apps, a warning
 * dialog offers a store search.
 */
package de.ixvavan.drillclockinfolite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import de.ixvavan.drillclocklite.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class InfoHelper {

    /**
     * Used for resources, dialogs and starting activities; AlertDialog needs an Activity context
     * to show, which the info activity supplies by passing itself.
     */
    private Context mContext = null;

    public InfoHelper(Context ctx){
        this.mContext = ctx;
    }

    /**
     * Copies the raw resource one byte at a time, then decodes with ISO-8859-1, which maps each
     * byte to exactly one character. If reading fails partway, the bytes read so far are still
     * decoded and returned; an empty resource gives an empty string.
     */
    public String readFromFile(int id) {
        InputStream helpTextInputStream = mContext.getResources().openRawResource(id);
        ByteArrayOutputStream helpTextOutput = new ByteArrayOutputStream();
        String outPutString = "";
        try {
            int readByte = helpTextInputStream.read();
            while (readByte != -1) {
                helpTextOutput.write(readByte);
                readByte = helpTextInputStream.read();
            }
            helpTextInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            outPutString = new String(helpTextOutput.toByteArray(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return outPutString;
    }

    /**
     * Builds but does not show the dialog, and reads the resource again on every call.
     */
    public Dialog getContactDialog(){
        AlertDialog.Builder contactBuilder = new AlertDialog.Builder(mContext);
        String contactTitle = mContext.getString(R.string.drill_clock_contact_button_text);
        String contact = readFromFile(R.raw.contact);
        contactBuilder.setTitle(contactTitle);
        contactBuilder.setMessage(contact);
        contactBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return contactBuilder.create();
    }

    public Dialog getEULADialog(){
        AlertDialog.Builder eulaBuilder = new AlertDialog.Builder(mContext);
        String eulaTitle = mContext.getString(R.string.drill_clock_eula_button_text);
        String eula = readFromFile(R.raw.eula);
        eulaBuilder.setTitle(eulaTitle);
        eulaBuilder.setMessage(eula);
        eulaBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return eulaBuilder.create();
    }

    /**
     * Only the OK button looks at option: 1 opens a store search for PDF apps, 2 a store search
     * for the developer's apps, and any other value just closes the dialog.
     */
    public Dialog getInternetConnectionWarningDialog(String title, String message, int option){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(option == CONNECT_FOR_PDF) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://search?q=pdf&c=apps"));
                    mContext.startActivity(i);
                }
                else if(option == CONNECT_FOR_DEVELOPER) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
                    mContext.startActivity(i);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Copies the manual to external storage only when the file is missing. An existing file is
     * never overwritten. A failed copy is deleted and thrown, so the task reports it and a later
     * call copies again.
     */
    private void copyManualToSD() {
        String simplePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator + "OMDDrillClock" + File.separator;
        File pathFile = new File(simplePath);
        Log.d("drill", "Path:" + simplePath);
        String manualSDPath = Environment.getExternalStorageDirectory()
                + File.separator + "OMDDrillClock" + File.separator+"manual.pdf";
        Log.d("drill", "manual Path:" + manualSDPath);
        File manualFile = new File(manualSDPath);
        // Set before the existence check so showManual has the Uri whether or not a copy happens.
        showManualUri = Uri.fromFile(manualFile);
        if (!pathFile.exists())
            pathFile.mkdirs();

        InputStream in      = null;
        FileOutputStream out= null;
        if (!manualFile.exists()) {
            boolean copied = false;
            try {
                in = mContext.getResources().openRawResource(R.raw.manual);
                out = new FileOutputStream(manualSDPath);
                byte[] buff = new byte[1024];
                int len;
                // read returns -1 at end of stream, ending the loop; each pass writes only the len
                // bytes just read, so a 2500-byte manual goes out as 1024, 1024 and 452.
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
                copied = true;
            } catch (IOException e) {
            }
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close may leave buffered bytes unwritten, so the copy counts as failed.
                copied = false;
            }
            if (!copied) {
                manualFile.delete();
                throw new IllegalStateException("manual copy failed");
            }
        }
    }

    /**
     * An AsyncTask instance can execute only once, so each call makes a new task.
     */
    public void startCopy(){
        copyTask copy = new copyTask();
        copy.execute();
    }

    /**
     * The manual opens in whichever app handles application/pdf; with none installed startActivity
     * throws, and the user is offered a store search for PDF apps instead.
     */
    private void showManual(){
        String dialogTitle = mContext.getString(R.string.drill_clock_attention_dialog_title);
        String dialogMessage = mContext.getString(R.string.drill_clock_internet_warning);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(showManualUri, "application/pdf");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            mContext.startActivity(i);
        } catch (Exception e) {
            Dialog d = getInternetConnectionWarningDialog(dialogTitle, dialogMessage, CONNECT_FOR_PDF);
            d.show();
        }

    }

    private final int CONNECT_FOR_PDF = 1;
    private final int CONNECT_FOR_DEVELOPER = 2;
    /**
     * Written by copyManualToSD on the worker thread and read by showManual from onPostExecute;
     * null until the first copy attempt.
     */
    private Uri showManualUri = null;

     /**
      * The result string carries success: doInBackground turns any exception from the copy,
      * including the IllegalStateException thrown after a failed copy, into NOK.
      */
     private class copyTask extends AsyncTask<String, Void, String> {
        private ProgressDialog pd = null;
        private String copyMessage = "";

        public copyTask(){
            pd = new ProgressDialog(mContext);
            copyMessage = mContext.getString(R.string.copy_file_message);
            pd.setMessage(copyMessage);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String ok = "OK";
            try {
                copyManualToSD();
            } catch(Exception e){
                ok = "NOK";
            }
            return ok;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the copy, so the progress dialog closes before the
            // viewer or the error toast appears.
            pd.cancel();
            if(result.equals("OK")) {
                showManual();
            } else {
                Toast.makeText(mContext, R.string.problem_using_manual, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts.
            pd.show();
        }
    }
}
