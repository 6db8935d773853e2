/*
 * Lets the user edit a Document's name and description through a data-bound layout, then hands the
 * document to a close listener when OK is pressed. The constructor snapshots the original name and
 * description. onClick compares them with the document's values to decide whether to clear its
 * temporary status, then notifies the listener and dismisses.
 */
package world.romas.easycalc;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import world.romas.easycalc.data.Document;
import world.romas.easycalc.data.FileInterface;
import world.romas.easycalc.databinding.NameDialogBinding;

/**
 * This class implements the dialog for document name editing.
 */
public class NameEditorDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "NameEditorDialog";

    private CloseNameEditorDialogListener listener;

    private final Document document;
    /**
     * Captured at construction, before any editing, to compare against in onClick.
     */
    private final String name;
    private final String description;


    public NameEditorDialog(@NonNull Activity context, Document document) {
        super(context);
        this.document = document;
        name = document.name.get();
        description = document.description.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back key and outside touches do not close the dialog, leaving OK as its only close path
        // here.
        this.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        NameDialogBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.name_dialog,
                        null, false);

        setContentView(binding.getRoot());

        binding.setDocument(document);

        // Set the dialog window size
        // Width is 90% of the screen. For example, 1080 px gives 972 px. Height follows the
        // content.
        getWindow().setLayout((int) (App.getScreenWidth() * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Button okButton = findViewById(R.id.name_dialog_ok_button);
        // Attached here, after onCreate has set the content view, so findViewById can find the
        // button.
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.name_dialog_ok_button) {
            // A changed name or description makes the document no longer temporary.
            if (!name.equals(document.name.get()) || !description.equals(document.description.get())) document.setTempStatus(false);

            // The listener is optional; without one the dialog just closes and the document is not
            // saved by this class.
            if (listener != null) listener.onClose(document);
            this.dismiss();
        }
    }

    public void setOnCloseNameEditorDialogListener(CloseNameEditorDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the document typed as FileInterface; the history screen casts it back to Document
     * to save it.
     */
    interface CloseNameEditorDialogListener {
        void onClose(FileInterface document);
    }
}
