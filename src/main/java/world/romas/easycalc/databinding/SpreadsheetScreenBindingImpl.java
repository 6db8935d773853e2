/*
 * Binds the spreadsheet screen's views to a Document and shows the document's name as the toolbar
 * subtitle. The constructor collects the layout's views into an index-ordered array, passes them
 * to the superclass as typed fields, and marks everything dirty. setDocument and changes to the
 * observable document.name set bits in mDirtyFlags and request a rebind. executeBindings then
 * takes and clears those bits, moves its listener onto the current document's name field and
 * writes that name to the toolbar. Every read and write of the flag word happens inside
 * synchronized(this).
 */
package world.romas.easycalc.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import world.romas.easycalc.BR;
import world.romas.easycalc.R;

public class SpreadsheetScreenBindingImpl extends SpreadsheetScreenBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array that the private constructor casts. Slots 0 and
     * 1 are not in this map, and the constructor reads them as the root RelativeLayout and the
     * toolbar.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.spreadsheet_layout, 2);
        sViewsWithIds.put(R.id.activate_calc_button, 3);
        sViewsWithIds.put(R.id.activate_function_button, 4);
        sViewsWithIds.put(R.id.activate_text_button, 5);
        sViewsWithIds.put(R.id.activate_style_button, 6);
        sViewsWithIds.put(R.id.shadow, 7);
        sViewsWithIds.put(R.id.input_layout, 8);
        sViewsWithIds.put(R.id.expression_button_area, 9);
        sViewsWithIds.put(R.id.expression_area, 10);
        sViewsWithIds.put(R.id.apply_button, 11);
        sViewsWithIds.put(R.id.resizeable_input_area, 12);
    }

    public SpreadsheetScreenBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the bindings array size: one slot for each index from 0 to 12 read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private SpreadsheetScreenBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order matters: bindings[6] is passed before bindings[5], so the style
        // button comes before the text button in the superclass parameters.
        super(bindingComponent, root, 1
            , (android.support.design.widget.FloatingActionButton) bindings[3]
            , (android.support.design.widget.FloatingActionButton) bindings[4]
            , (android.support.design.widget.FloatingActionButton) bindings[6]
            , (android.support.design.widget.FloatingActionButton) bindings[5]
            , (android.widget.Button) bindings[11]
            , (world.romas.easycalc.input.ExpressionArea) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (world.romas.easycalc.input.InputLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.view.View) bindings[7]
            , (world.romas.easycalc.spreadsheet.SpreadsheetLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.support.v7.widget.Toolbar) bindings[1]
            );
        this.spreadsheetScreen.setTag(null);
        this.spreadsheetToolbar.setTag(null);
        setRootTag(root);
        // Marking everything dirty makes the first executeBindings set the subtitle even if no
        // document is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns the bits rather than OR-ing them in. Bit 0x4 alone still passes the
                // 0x7 test in executeBindings, so a full invalidate re-reads both the document and
                // its name.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero bit counts as pending, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the document variable is recognised; any other id returns false, telling the caller
        // nothing was applied.
        if (BR.document == variableId) {
            setDocument((world.romas.easycalc.data.Document) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDocument(@Nullable world.romas.easycalc.data.Document Document) {
        this.mDocument = Document;
        synchronized(this) {
            // Bit 0x2 marks the document reference itself as changed. notifyPropertyChanged
            // informs observers of this binding, and requestRebind schedules executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.document);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the slot registered by updateRegistration(0, ...) in executeBindings, so only
        // document.name changes arrive here.
        switch (localFieldId) {
            case 0 :
                return onChangeDocumentName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDocumentName(android.databinding.ObservableField<java.lang.String> DocumentName, int fieldId) {
        // Only the whole-object notification id marks the name dirty; returning true asks for a
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and cleared under the lock. A change that arrives during this
        // pass sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        world.romas.easycalc.data.Document document = mDocument;
        java.lang.String documentNameGet = null;
        android.databinding.ObservableField<java.lang.String> documentName = null;

        // Any of the three bits leads to the same work. With a null document, documentName stays
        // null, the registration is dropped and the subtitle becomes null.
        if ((dirtyFlags & 0x7L) != 0) {


                if (document != null) {
                    // read document.name
                    documentName = document.name;
                }
                // Registering again on every pass moves the listener to the current document's
                // name field, so later name changes on the new document reach
                // onChangeDocumentName.
                updateRegistration(0, documentName);


                if (documentName != null) {
                    // read Document.name.get()
                    documentNameGet = documentName.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // For example, setDocument(d) where d.name holds "Budget" sets 0x2. Since 0x2 & 0x7 is
            // non-zero, the subtitle becomes "Budget".
            this.spreadsheetToolbar.setSubtitle(documentNameGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): document.name
        flag 1 (0x2L): document
        flag 2 (0x4L): null
    flag mapping end*/
}
