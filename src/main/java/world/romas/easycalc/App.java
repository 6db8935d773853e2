/*
 * Keeps the application's resources, context and window manager in static fields set in onCreate,
 * so other classes can reach them without a context. The screen-size methods read the default
 * display's size in pixels and return 0 while the window manager is unset; getScreenHeightDP
 * converts that height through Utils.
 */
package world.romas.easycalc;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class App extends Application {
  private static Context context;
  private static Resources resources;
  private static WindowManager windowManager;

  public App(){}

  @Override
  public void onCreate(){
    super.onCreate();
    resources = getResources();
    context = getApplicationContext();
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  public static Resources getAppResources(){
    return resources;
  }

  public static Context getContext(){
    return context;
  }

  public static int getScreenWidth(){
    Point size = new Point();
    if (windowManager != null)
      windowManager.getDefaultDisplay().getSize(size);
    return size.x;
  }

  public static int getScreenHeight(){
    Point size = new Point();
    if (windowManager != null)
      windowManager.getDefaultDisplay().getSize(size);
    return size.y;
  }

  public static int getScreenHeightDP(){
    return Utils.convertPixelsToDp(getScreenHeight(), context);
  }

  /**
   * A fixed number, not read from the package info.
   */
  public static int getVersionCode(){
    return 21;
  }
}
