/*
 * Startup screen that asks for write access to external storage, once on creation and again each
 * time the button is tapped. When access is granted it makes sure the work and documents folders
 * exist as directories, deletes expired temporary documents, then opens SpreadsheetActivity on the
 * last used document and clears this screen from the task. A folder failure shows a non-cancelable
 * alert whose OK finishes the activity; a refusal reveals the warning layout and a toast.
 */
package world.romas.easycalc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import world.romas.easycalc.data.Document;
import world.romas.easycalc.exception.LoadDocumentException;

public class FirstRunActivity extends AppCompatActivity {
  /**
   * Age limit for temporary documents, compared with each file's last-modified time.
   */
  public static final int EXPIRED_DAYS = 30;

  private static final String TAG = "FirstRunActivity";
  private LinearLayout warningLayout;

  private static final int REQUEST_WRIGHT_EXTERNAL_STORAGE = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.first_run_screen);

    warningLayout = findViewById(R.id.warning_layout);
    // Stays hidden until permission is refused.
    warningLayout.setVisibility(View.INVISIBLE);

    Button button = findViewById(R.id.request_permission_button);
    button.setOnClickListener((v) -> requestPermissions());
    requestPermissions();
  }

  public void requestPermissions() {
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            REQUEST_WRIGHT_EXTERNAL_STORAGE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_WRIGHT_EXTERNAL_STORAGE: {
        // An empty result array means the request was interrupted, and is handled as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          try {
            checkWorkingDir();
            checkExpiredDocuments();
            runSpreadsheetActivity();
          } catch (IOException e) {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(R.string.critical_warning)
                    .setMessage(e.getMessage())
                    .setNeutralButton(
                            android.R.string.ok,
                            (d, b) -> {
                              finish();
                              d.dismiss();
                            })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create()
                    .show();
          }
        } else {
          showWarningLayout();
          Toast.makeText(this, R.string.permission_denied_toast_text, Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * Loads each regular file in the documents folder; only files flagged temporary and last
   * modified more than EXPIRED_DAYS ago are deleted, and files that fail to load are logged and
   * kept.
   */
  public void checkExpiredDocuments() {
    for (File file : Settings.getInstance().getDocksFolder().listFiles(File::isFile)) {
      Document doc = new Document();
      try {
        doc.load(file);
        if (doc.getTempStatus()) {
          Date date = new Date();
          // Long literals keep the product out of int range: 30 days is 2,592,000,000 ms, above
          // Integer.MAX_VALUE.
          if (date.getTime() - file.lastModified() > 1000L * 60L * 60L * 24L * EXPIRED_DAYS) {
            file.delete();
          }
        }
      } catch (LoadDocumentException e) {
        Log.d(TAG, "Can't load document: " + file.getName());
      }
    }
  }

  public void showWarningLayout() {
    warningLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Checks the work folder, then the documents folder, creating each if absent; each failure
   * throws an IOException with its own message, which the caller shows in the alert.
   */
  private void checkWorkingDir() throws IOException {
    File wdFile = Settings.getInstance().getWorkFolder();
    if (!wdFile.exists()) {
      if (!wdFile.mkdir())
        throw new IOException(getString(R.string.critical_warning_m1));
    } else if (!wdFile.isDirectory()) {
      throw new IOException(getString(R.string.critical_warning_m2));
    }
    wdFile = Settings.getInstance().getDocksFolder();
    if (!wdFile.exists()) {
      if (!wdFile.mkdir())
        throw new IOException(getString(R.string.critical_warning_m3));
    } else if (!wdFile.isDirectory()) {
      throw new IOException(getString(R.string.critical_warning_m4));
    }
  }

  private void runSpreadsheetActivity() {
    // Falls back to the new-file mark string when no last document has been saved.
    String docName = Settings.getInstance().getParameter(getApplicationContext(), "last_document_filename", getString(R.string.new_file_mark));
    Intent intent = new Intent(FirstRunActivity.this, SpreadsheetActivity.class);
    intent.putExtra(Settings.MESSAGE_TO_SPREADSHEETACTIVITY_FILENAME, docName);
    // NEW_TASK with CLEAR_TASK removes this activity, so back does not return to the permission
    // screen.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    overridePendingTransition(R.anim.noanimation, R.anim.noanimation);
  }
}
