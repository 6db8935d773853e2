package world.romas.easycalc;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    SpreadsheetActivity screen = Screens.startSpreadsheet().get();
    Toolbar toolbar = screen.findViewById(R.id.spreadsheet_toolbar);
    System.out.println("Screen: " + screen.getClass().getSimpleName());
    System.out.println("Document: " + toolbar.getSubtitle());
    System.out.println("Grid: " + screen.document.getTable().getColumns() + " x " + screen.document.getTable().getRows());
    System.out.println("Selected cell: " + screen.document.getTable().getSelectedCell().getName());
    System.out.println("Input mode: " + screen.inputLayout.getInputMode());
  }
}
