/*
 * Watches one path for created, modified and deleted entries, passing every event to a single
 * listener and then logging the three known kinds. Set the listener with setOnDocumentsChanged
 * before events can arrive, because onEvent calls it directly.
 */
package world.romas.easycalc.histrory;

import android.os.FileObserver;
import android.support.annotation.Nullable;
import android.util.Log;

public class DocumentMonitoring extends FileObserver {
    private static final int mask = FileObserver.CREATE | FileObserver.MODIFY |FileObserver.DELETE ;

    static final String TAG = "DocumentMonitoring";
    private String path;
    private OnDocumentsChangedListener listener;

    public DocumentMonitoring(String path) {
        super(path, mask);
        this.path = path;
    }

    @Override
    public void onEvent(int event, @Nullable String fileName) {
        // The listener sees every delivered event, including codes the switch below does not
        // match; the switch only logs.
        listener.onChanged(event, fileName);
        switch (event) {
            case FileObserver.CREATE:
                // path and fileName are joined as given, so the log shows a separator only if path
                // ends with one.
                Log.d(TAG, "CREATE:" + path + fileName);
                break;
            case FileObserver.DELETE:
                Log.d(TAG, "DELETE:" + path + fileName);
                break;
            case FileObserver.MODIFY:
                Log.d(TAG, "MODIFY:" + path + fileName);
                break;
        }

    }

    public void setOnDocumentsChanged(OnDocumentsChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDocumentsChangedListener {
        void onChanged(int event, String fileName);
    }
}
