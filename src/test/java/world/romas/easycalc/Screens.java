package world.romas.easycalc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import world.romas.easycalc.input.InputLayout;
import world.romas.easycalc.input.currencypicker.CurrencySelector;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its host and a user do: starts it, answers the permission request, taps
 * views and waits for the main looper.
 */
public final class Screens {

  private Screens() {
  }

  /** The external storage as a fresh device has it: present, without the app's folders. */
  public static void freshStorage() {
    deleteAll(new File(Settings.WORK_DIR));
    new File(Settings.WORK_DIR).getParentFile().mkdirs();
  }

  private static void deleteAll(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) deleteAll(child);
    }
    file.delete();
  }

  /** Drops CurrencySelector's instance, so the next one reads the settings and locale anew. */
  public static void freshCurrencySelector() throws ReflectiveOperationException {
    Field instance = CurrencySelector.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  public static FirstRunActivity launch() {
    return Robolectric.buildActivity(FirstRunActivity.class).setup().get();
  }

  /** Answers FirstRunActivity's last permission request as the user would. */
  public static void answerPermission(FirstRunActivity firstRun, boolean granted) {
    ShadowActivity.PermissionsRequest request = shadowOf(firstRun).getLastRequestedPermission();
    if (granted) {
      shadowOf(firstRun.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    firstRun.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
  }

  /** Starts the app, grants the permission and starts the spreadsheet FirstRunActivity asks for. */
  public static ActivityController<SpreadsheetActivity> startSpreadsheet() {
    FirstRunActivity firstRun = launch();
    answerPermission(firstRun, true);
    return open(nextScreen(firstRun));
  }

  /** The next activity the given one started, past the system's permission requests, or null. */
  public static Intent nextScreen(Activity activity) {
    Intent intent;
    do {
      intent = shadowOf(activity).getNextStartedActivity();
    } while (intent != null && intent.getComponent() == null);
    return intent;
  }

  public static ActivityController<SpreadsheetActivity> open(Intent intent) {
    ActivityController<SpreadsheetActivity> controller =
            Robolectric.buildActivity(SpreadsheetActivity.class, intent).setup();
    idle();
    return controller;
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Idles the main looper until the condition holds, as mode switches finish on another thread. */
  public static void idleUntil(BooleanSupplier condition) {
    for (int i = 0; i < 500; i++) {
      idle();
      if (condition.getAsBoolean()) return;
      try {
        Thread.sleep(10); // real time: Robolectric's SystemClock.sleep only moves its own clock
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    fail("the screen never reached the expected state");
  }

  /** A finger down and up on the view, as the calculator buttons and handles react to. */
  public static void touch(View view) {
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
    MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0);
    view.dispatchTouchEvent(down);
    view.dispatchTouchEvent(up);
    idle();
  }

  /** A new document's screen once its calculator, which the start shows in CALC, is up. */
  public static SpreadsheetActivity start() {
    SpreadsheetActivity screen = startSpreadsheet().get();
    idleUntil(() -> calcButton(screen, "1") != null);
    return screen;
  }

  /**
   * Touches the buttons with these tags, switching between CALC and FUNCTIONS where the shown panel
   * lacks one; each switch is let finish first, as it lands later, from another thread.
   */
  public static void press(SpreadsheetActivity screen, String... tags) {
    for (String tag : tags) {
      boolean functions = screen.inputLayout.getInputMode() == InputLayout.InputMode.FUNCTIONS;
      int panel = functions ? R.id.function_table : R.id.calculator_table;
      idleUntil(() -> screen.findViewById(panel) != null && screen.findViewById(panel).isShown());
      if (calcButton(screen, tag) == null) {
        screen.findViewById(functions ? R.id.activate_calc_button : R.id.activate_function_button).performClick();
        idleUntil(() -> calcButton(screen, tag) != null);
      }
      touch(calcButton(screen, tag));
    }
  }

  public static void apply(SpreadsheetActivity screen) {
    screen.findViewById(R.id.apply_button).performClick();
    idle();
  }

  public static String cellText(SpreadsheetActivity screen, String cell) {
    return screen.spreadsheetLayout.getCellView(cell).getText().toString();
  }

  /** The shown calculator or function button with the given tag, or null while none shows. */
  public static Button calcButton(SpreadsheetActivity screen, String tag) {
    RelativeLayout area = screen.findViewById(R.id.resizeable_input_area);
    View button = area.findViewWithTag(tag);
    return button != null && button.isShown() ? (Button) button : null;
  }
}
