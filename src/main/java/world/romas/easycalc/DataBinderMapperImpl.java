/*
 * Maps layouts and view tags to generated data-binding classes for two layouts, name_dialog and
 * spreadsheet_screen. A layout id is first turned into a small internal constant, then the root
 * view's tag must equal the expected "layout/<name>_0" string or an exception is thrown. Reverse
 * lookups turn tags into layout ids and property ids into names, and the base adapters mapper is
 * listed as a dependency.
 */
package world.romas.easycalc;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import world.romas.easycalc.databinding.NameDialogBindingImpl;
import world.romas.easycalc.databinding.SpreadsheetScreenBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  private static final int LAYOUT_NAMEDIALOG = 1;

  private static final int LAYOUT_SPREADSHEETSCREEN = 2;

  /**
   * Unknown layout ids read back as 0 from SparseIntArray, which is why lookups test for a value
   * above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.name_dialog, LAYOUT_NAMEDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.spreadsheet_screen, LAYOUT_SPREADSHEETSCREEN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_NAMEDIALOG: {
          if("layout/name_dialog_0".equals(tag)) {
            return new NameDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for name_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_SPREADSHEETSCREEN: {
          if("layout/spreadsheet_screen_0".equals(tag)) {
            return new SpreadsheetScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spreadsheet_screen is invalid. Received: " + tag);
        }
      }
    }
    // Layout ids not in the lookup return null.
    return null;
  }

  /**
   * No layout here has a multi-view case, so for known layouts this throws on a null tag and
   * otherwise returns null; null or empty arrays return null at once.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Null or unknown tags give 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Null for an id not in InnerBrLookup.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes, so each table is built only when first used.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "document");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/name_dialog_0", R.layout.name_dialog);
      sKeys.put("layout/spreadsheet_screen_0", R.layout.spreadsheet_screen);
    }
  }
}
