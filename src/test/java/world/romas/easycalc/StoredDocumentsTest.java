/*
 * Checks the expiry rule the start applies to stored documents. Each document is saved under a
 * chosen name with a temporary flag and a back-dated modification time. Then a granted start runs,
 * and the folder's remaining names are compared as a set, so their order doesn't matter.
 */
package world.romas.easycalc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import world.romas.easycalc.data.Document;

import static org.junit.Assert.assertEquals;

/**
 * Documents on disk at the start: only temporary ones older than 30 days expire.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDocumentsTest {

  /**
   * Milliseconds in a day, as a long: 31 days is 2,678,400,000 ms, past int's maximum of
   * 2,147,483,647.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  @Before
  public void setUp() {
    Screens.freshStorage();
    // freshStorage makes only the work folder's parent, so the docks folder is made here for save
    // to write into.
    Settings.getInstance().getDocksFolder().mkdirs();
  }

  /** A document saved under the given name and last changed the given number of days ago. */
  private static void document(String name, boolean temporary, int daysAgo) {
    Document document = new Document();
    document.create();
    // The file under the generated name is removed so the folder holds only the named copy that
    // the set comparison expects.
    new File(Settings.DOCKS_DIR, document.getFilename()).delete();
    document.setFilename(name);
    document.name.set(name);
    document.setTempStatus(temporary);
    document.save();
    // Back-dated after save, since saving sets the file's time to now.
    new File(Settings.DOCKS_DIR, name).setLastModified(System.currentTimeMillis() - daysAgo * DAY);
  }

  @Test
  public void theStartDeletesOnlyTemporaryDocumentsOlderThan30Days() {
    document("old-temporary", true, 31);
    document("young-temporary", true, 29);
    document("old-lasting", false, 31);

    // The expiry happens only once the permission is granted and the start proceeds.
    Screens.answerPermission(Screens.launch(), true);
    assertEquals(new HashSet<>(Arrays.asList("young-temporary", "old-lasting")),
            new HashSet<>(Arrays.asList(Settings.getInstance().getDocksFolder().list())));
  }
}
