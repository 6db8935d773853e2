/*
 * Holds the app's storage paths, intent extra keys and a few constants. It also wraps one private
 * SharedPreferences file for string and int parameters. The paths are computed once when the class
 * loads, from the external storage root, with the documents folder inside the work folder. Every
 * get and set opens the preferences file named by a string resource, so any Context of the app
 * reaches the same values.
 */
package world.romas.easycalc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * This class implement application settings and methods to get settings.
 */
public class Settings {

    private static final String WORK_DIR_NAME  = "TotalCells";
    private static final String DOCKS_DIR_NAME = "docks";

    public static final String WORK_DIR = Environment.getExternalStorageDirectory() + "/" + WORK_DIR_NAME;
    /**
     * Example: with an external storage root of /sdcard this is /sdcard/TotalCells/docks; the
     * history screen builds delete paths from it directly.
     */
    public static final String DOCKS_DIR = Environment.getExternalStorageDirectory() + "/" + WORK_DIR_NAME + "/" + DOCKS_DIR_NAME;

    public static final String MESSAGE_TO_SPREADSHEETACTIVITY_FILENAME = "SPREADSHEET_FILE_NAME";
    public static final String MESSAGE_TO_HISTORY_CURRENT_FILENAME = "HISTORY_CURRENT_FILENAME";

    public static final int TOUCH_VIBRO_MILLISECONDS = 50;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static Settings instance = new Settings();

    private Settings() {
    }

    public static Settings getInstance() {
        return instance;
    }


    public void setParameter(Context context, String name, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.settings_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(name, value);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

    public String getParameter(Context context, String name, String defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.settings_file_key), Context.MODE_PRIVATE);
        return sharedPref.getString(name, defaultValue);
    }

    public void setParameter(Context context, String name, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.settings_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * Reading as an int a key that was stored as a String makes SharedPreferences throw
     * ClassCastException, so each name must keep one type.
     */
    public int getParameter(Context context, String name, int defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.settings_file_key), Context.MODE_PRIVATE);
        return sharedPref.getInt(name, defaultValue);
    }

    public File getWorkFolder() {
        return new File(WORK_DIR);
    }

    /**
     * Returns a new File on each call and does not create the folder.
     */
    public File getDocksFolder() {
        return new File(DOCKS_DIR);
    }

}
