/*
 * Base binding for the spreadsheet_screen layout. It holds final references to the layout's
 * toolbar, spreadsheet layout, input and expression areas, four floating action buttons, apply
 * button and shadow view, plus a bindable Document. Static inflate and bind overloads all end in
 * DataBindingUtil calls for R.layout.spreadsheet_screen, and the default component is used when
 * none is given. setDocument is abstract, so a concrete subclass decides what assigning a document
 * triggers.
 */
package world.romas.easycalc.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import world.romas.easycalc.R;
import world.romas.easycalc.data.Document;
import world.romas.easycalc.input.ExpressionArea;
import world.romas.easycalc.input.InputLayout;
import world.romas.easycalc.spreadsheet.SpreadsheetLayout;

@SuppressWarnings("unused")
public abstract class SpreadsheetScreenBinding extends ViewDataBinding {
    /**
     * Every view field is final and set once in the constructor, so it refers to the same view of
     * the inflated layout for the whole life of the binding.
     */
    @NonNull
    public final FloatingActionButton activateCalcButton;
    @NonNull
    public final FloatingActionButton activateFunctionButton;
    @NonNull
    public final FloatingActionButton activateStyleButton;
    @NonNull
    public final FloatingActionButton activateTextButton;
    @NonNull
    public final Button applyButton;
    @NonNull
    public final ExpressionArea expressionArea;
    @NonNull
    public final LinearLayout expressionButtonArea;
    @NonNull
    public final InputLayout inputLayout;
    @NonNull
    public final RelativeLayout resizeableInputArea;
    @NonNull
    public final View shadow;
    @NonNull
    public final SpreadsheetLayout spreadsheetLayout;
    @NonNull
    public final RelativeLayout spreadsheetScreen;
    @NonNull
    public final Toolbar spreadsheetToolbar;
    /**
     * Marked bindable so changes to the document property can be announced. It stays null until a
     * subclass assigns it.
     */
    @Bindable
    protected Document mDocument;

    /**
     * The views arrive as positional arguments. Swapping two of the same type, such as the four
     * FloatingActionButtons or the two RelativeLayouts, would still compile but wire the wrong
     * views to the fields.
     */
    protected SpreadsheetScreenBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, FloatingActionButton activateCalcButton, FloatingActionButton activateFunctionButton, FloatingActionButton activateStyleButton, FloatingActionButton activateTextButton, Button applyButton, ExpressionArea expressionArea, LinearLayout expressionButtonArea, InputLayout inputLayout, RelativeLayout resizeableInputArea, View shadow, SpreadsheetLayout spreadsheetLayout, RelativeLayout spreadsheetScreen, Toolbar spreadsheetToolbar) {
        super(bindingComponent, root, localFieldCount);
        this.activateCalcButton = activateCalcButton;
        this.activateFunctionButton = activateFunctionButton;
        this.activateStyleButton = activateStyleButton;
        this.activateTextButton = activateTextButton;
        this.applyButton = applyButton;
        this.expressionArea = expressionArea;
        this.expressionButtonArea = expressionButtonArea;
        this.inputLayout = inputLayout;
        this.resizeableInputArea = resizeableInputArea;
        this.shadow = shadow;
        this.spreadsheetLayout = spreadsheetLayout;
        this.spreadsheetScreen = spreadsheetScreen;
        this.spreadsheetToolbar = spreadsheetToolbar;
    }

    @Nullable
    public Document getDocument() {
        return mDocument;
    }

    /**
     * Implementations are expected to store the document in mDocument, since getDocument reads
     * only that field.
     */
    public abstract void setDocument(@Nullable Document Document);

    @NonNull
    public static SpreadsheetScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SpreadsheetScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<SpreadsheetScreenBinding>inflate(inflater, R.layout.spreadsheet_screen, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SpreadsheetScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SpreadsheetScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, leaving the caller to add the returned
        // root to a view hierarchy.
        return DataBindingUtil.<SpreadsheetScreenBinding>inflate(inflater, R.layout.spreadsheet_screen, null, false, bindingComponent);
    }

    public static SpreadsheetScreenBinding bind(@NonNull View view) {
        // Binds a view that is already inflated, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static SpreadsheetScreenBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes the view was inflated from spreadsheet_screen.
        return (SpreadsheetScreenBinding)bind(bindingComponent, view, R.layout.spreadsheet_screen);
    }
}
