package world.romas.easycalc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: does the host's part of starting the app. Robolectric creates App
 * from the manifest and launches FirstRunActivity; the storage permission is granted as a user
 * would; the activity it asks for is started and what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(Start.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() {
    FirstRunActivity firstRun = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
    ShadowActivity.PermissionsRequest request = shadowOf(firstRun).getLastRequestedPermission();
    shadowOf(firstRun.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    firstRun.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[]{PackageManager.PERMISSION_GRANTED});

    Intent next = shadowOf(firstRun).getNextStartedActivity();
    SpreadsheetActivity screen = Robolectric.buildActivity(SpreadsheetActivity.class, next).setup().get();
    Toolbar toolbar = screen.findViewById(R.id.spreadsheet_toolbar);
    System.out.println("Screen: " + screen.getClass().getSimpleName());
    System.out.println("Document: " + toolbar.getSubtitle());
    System.out.println("Grid: " + screen.document.getTable().getColumns() + " x " + screen.document.getTable().getRows());
    System.out.println("Selected cell: " + screen.document.getTable().getSelectedCell().getName());
    System.out.println("Input mode: " + screen.inputLayout.getInputMode());
  }
}
