package android.viewbinding;

import android.view.View;

/**
 * Stand-in for android.viewbinding.ViewBinding from com.android.databinding:viewbinding 9.5.0,
 * which no registry here serves: the served android.databinding.ViewDataBinding implements it.
 */
public interface ViewBinding {

    View getRoot();
}
