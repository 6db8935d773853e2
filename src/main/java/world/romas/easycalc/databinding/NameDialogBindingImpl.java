/*
 * Two-way binding for the name dialog. A Document's name and description ObservableFields fill the
 * two editors, and text watchers copy edits back into those fields. Pending work is kept as bits
 * in mDirtyFlags under the object's lock: 0x1 name field, 0x2 description field, 0x4 document
 * replaced, 0x8 full invalidation. requestRebind leads to executeBindings, which takes and clears
 * the bits and refreshes only the views they touch. Field changes arrive through onFieldChange,
 * with slot 0 for name and slot 1 for description.
 */
package world.romas.easycalc.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import world.romas.easycalc.BR;
import world.romas.easycalc.R;
import world.romas.easycalc.data.Document;

@SuppressWarnings("unused")
public class NameDialogBindingImpl extends NameDialogBinding {
    @Nullable
    private final static ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private final static SparseIntArray sViewsWithIds;
    /**
     * Copies the description editor's current text into document.description. It does nothing when
     * no document or no description field is set.
     */
    private InverseBindingListener descriptionEditorandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(descriptionEditor);
            Document Document = mDocument;
            boolean DocumentJavaLangObjectNull = (Document) != (null);
            if (DocumentJavaLangObjectNull) {
                ObservableField<String> DocumentDescription = Document.description;
                boolean DocumentDescriptionJavaLangObjectNull = (DocumentDescription) != (null);
                if (DocumentDescriptionJavaLangObjectNull) {
                    DocumentDescription.set(((java.lang.String) (textString)));
                }
            }
        }
    };
    /**
     * Copies the name editor's current text into document.name, skipping the write when the
     * document or its name field is null.
     */
    private InverseBindingListener nameEditorandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(nameEditor);
            Document Document = mDocument;
            boolean DocumentJavaLangObjectNull = (Document) != (null);
            if (DocumentJavaLangObjectNull) {
                ObservableField<String> DocumentName = Document.name;
                boolean DocumentNameJavaLangObjectNull = (DocumentName) != (null);
                if (DocumentNameJavaLangObjectNull) {
                    DocumentName.set(((java.lang.String) (textString)));
                }
            }
        }
    };
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Starts with every bit set, so a bind is pending even before invalidateAll narrows it to 0x8.
     */
    private long mDirtyFlags = -1;
    static {
        sIncludes = null;
        // Only the OK button is found by id, at binding index 3. Indexes 0 to 2 hold the root
        // layout, the name editor and the description editor, as the private constructor reads
        // them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.name_dialog_ok_button, 3);
    }

    public NameDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views from the layout into an array, which the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private NameDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable fields registered later: name in slot 0 and description in
        // slot 1.
        super(bindingComponent, root, 2
                , (android.widget.EditText) bindings[2]
                , (android.widget.Button) bindings[3]
                , (android.widget.EditText) bindings[1]
        );
        // The view tags are cleared once the views are mapped. setRootTag then marks the root as
        // owned by this binding, and invalidateAll schedules the first full bind.
        this.descriptionEditor.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameEditor.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This overwrites the flags instead of ORing them. 0x8 alone still passes every
                // mask in executeBindings (0xd, 0xe, 0x8), so all views are refreshed and the text
                // watchers are installed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than the document's, telling the caller the variable does
        // not belong to this layout.
        boolean variableSet = true;
        // 1 is the binding id of the document variable
        if (BR.document == variableId) {
            setDocument((Document) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDocument(@Nullable Document Document) {
        this.mDocument = Document;
        synchronized(this) {
            // 0x4 falls in both masks 0xd and 0xe. Both editors are therefore refreshed and both
            // field registrations are re-pointed at the new document's fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.document);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. Any other slot returns false,
        // meaning no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeDocumentName((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeDocumentDescription((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDocumentName(ObservableField<String> DocumentName, int fieldId) {
        // 0 stands for a change of the whole field
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDocumentDescription(ObservableField<String> DocumentDescription, int fieldId) {
        // Same rule as for the name field, but it marks bit 0x2 so that only the description side
        // is refreshed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed inside the lock. A change that arrives during this pass
        // sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String documentName = null;
        java.lang.String documentDescriptionGet = null;
        Document document = mDocument;
        java.lang.String documentDescriptionJavaLangObjectNullDocumentDescriptionGet = null;
        ObservableField<String> documentNameField = null;
        ObservableField<String> documentDescription = null;

        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd is name (0x1), document (0x4) and full (0x8) together. For example, after only
            // the name field changes, dirtyFlags is 0x1: this block runs, the 0xe block does not,
            // and only the name editor's text is set.
            if ((dirtyFlags & 0xdL) != 0) {

                if (document != null) {
                    // read Document.name
                    documentNameField = document.name;
                }
                // Registers the current name field in slot 0, or clears the slot when it is null,
                // so that later set() calls on the field reach onChangeDocumentName.
                updateRegistration(0, documentNameField);


                if (documentNameField != null) {
                    // read Document.name.get()
                    documentName = documentNameField.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {



                    if (document != null) {
                        // read Document.description
                        documentDescription = document.description;
                    }
                    // Slot 1 tracks the description field the same way, re-pointed whenever the
                    // document or the field changes.
                    updateRegistration(1, documentDescription);


                    if (documentDescription != null) {
                        // read Document.description.get()
                        documentDescriptionGet = documentDescription.get();
                    }


                    // Yields null when there is no document, a case in which
                    // documentDescriptionGet is already null.
                    documentDescriptionJavaLangObjectNullDocumentDescriptionGet = (document) != (null) ? documentDescriptionGet : null;
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            TextViewBindingAdapter.setText(this.descriptionEditor, documentDescriptionJavaLangObjectNullDocumentDescriptionGet);
        }
        // Watchers are added only on full invalidation, such as the constructor's invalidateAll.
        // Replacing the document does not re-add them, because the listeners read mDocument at the
        // moment the text changes.
        if ((dirtyFlags & 0x8L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.descriptionEditor, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, descriptionEditorandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.nameEditor, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, nameEditorandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.nameEditor, documentName);
        }
    }
}
