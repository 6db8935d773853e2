package world.romas.easycalc;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import world.romas.easycalc.data.Document;
import world.romas.easycalc.histrory.HistoryRow;

import static org.junit.Assert.assertEquals;

/**
 * Documents on disk at the start and in the history: which expire, and in which order they show.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDocumentsTest {

  private static final long DAY = 24L * 60 * 60 * 1000;

  @Before
  public void setUp() {
    Screens.freshStorage();
    Settings.getInstance().getDocksFolder().mkdirs();
  }

  /** A document saved under the given name and last changed the given number of days ago. */
  private static void document(String name, boolean temporary, int daysAgo) {
    Document document = new Document();
    document.create();
    new File(Settings.DOCKS_DIR, document.getFilename()).delete();
    document.setFilename(name);
    document.name.set(name);
    document.setTempStatus(temporary);
    document.save();
    new File(Settings.DOCKS_DIR, name).setLastModified(System.currentTimeMillis() - daysAgo * DAY);
  }

  @Test
  public void theStartDeletesOnlyTemporaryDocumentsOlderThan30Days() {
    document("old-temporary", true, 31);
    document("young-temporary", true, 29);
    document("old-lasting", false, 31);

    Screens.answerPermission(Screens.launch(), true);
    assertEquals(new HashSet<>(Arrays.asList("young-temporary", "old-lasting")),
            new HashSet<>(Arrays.asList(Settings.getInstance().getDocksFolder().list())));
  }

  @Test
  public void historyListsNewestFirstWithTheOpenDocumentOnTop() {
    document("older", true, 3);
    document("open", true, 9);
    document("newer", false, 1);
    Intent intent = new Intent(App.getContext(), HistoryListActivity.class);
    intent.putExtra(Settings.MESSAGE_TO_HISTORY_CURRENT_FILENAME, "open");

    HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, intent).setup().get();
    ListAdapter rows = ((ListView) history.findViewById(R.id.history_list)).getAdapter();
    assertEquals(3, rows.getCount());
    String[] order = {"open", "newer", "older"};
    for (int i = 0; i < order.length; i++) {
      assertEquals(order[i], ((HistoryRow) rows.getItem(i)).getFilename());
    }
  }
}
