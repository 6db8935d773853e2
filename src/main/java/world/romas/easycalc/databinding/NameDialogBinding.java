/*
 * Base binding for the name_dialog layout. It holds the layout's two text editors, its OK button
 * and a bindable Document. Its static inflate and bind overloads all end in DataBindingUtil calls
 * for R.layout.name_dialog, and the overloads without a component use the default one. setDocument
 * is abstract; NameDialogBindingImpl supplies it and keeps the editors in sync with the document.
 */
package world.romas.easycalc.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import world.romas.easycalc.R;
import world.romas.easycalc.data.Document;

@SuppressWarnings("unused")
public abstract class NameDialogBinding extends ViewDataBinding {
    @NonNull
    public final EditText descriptionEditor;
    @NonNull
    public final Button nameDialogOkButton;
    @NonNull
    public final EditText nameEditor;
    /**
     * Marked bindable so property-change notifications for the document id can reach observers.
     * getDocument reads it and setDocument implementations assign it.
     */
    @Bindable
    protected Document mDocument;

    /**
     * localFieldCount tells the base class how many observable fields the subclass will register.
     * The three views arrive already looked up from the inflated layout.
     */
    protected NameDialogBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, EditText descriptionEditor, Button nameDialogOkButton, EditText nameEditor) {
        super(bindingComponent, root, localFieldCount);
        this.descriptionEditor = descriptionEditor;
        this.nameDialogOkButton = nameDialogOkButton;
        this.nameEditor = nameEditor;
    }

    @Nullable
    public Document getDocument() {
        return mDocument;
    }

    public abstract void setDocument(@Nullable Document Document);

    @NonNull
    public static NameDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NameDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<NameDialogBinding>inflate(inflater, R.layout.name_dialog, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static NameDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NameDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the caller must attach the returned
        // root view itself.
        return DataBindingUtil.<NameDialogBinding>inflate(inflater, R.layout.name_dialog, null, false, bindingComponent);
    }

    public static NameDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static NameDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Binds a view that is already inflated. The cast assumes the view came from name_dialog.
        return (NameDialogBinding)bind(bindingComponent, view, R.layout.name_dialog);
    }
}
