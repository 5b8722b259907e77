/*
 * Collects a recording file name in an alert dialog and reports the outcome through Callback. The
 * constructor inflates the layout, pre-fills any previous name and ties the clear button's
 * visibility to the field's text. create() puts in a timestamped default when the field is still
 * empty, and once the dialog is shown it replaces the button handlers. Save trims the name and
 * builds a path whose extension depends on the media type. It then either shows an error through a
 * lazily created Notifier or dismisses the dialog and calls onSave, while Cancel dismisses it and
 * calls onCancel.
 */
package app.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import playback.RecordingController;

import recording.RecordingFiles;
import recording.Notifier;
import recording.TooltipHelper;

import kotlin.text.StringsKt;

import com.quavatia.app.piano.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog for entering or editing a recording file name.
 */
public final class FileNameDialog extends ImmersiveAlertBuilder {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * May be null, and every use checks it, so the dialog still closes when nobody is notified.
     */
    private final Callback callback;
    private final RecordingController.Mode mediaType;
    private EditText nameInput;
    private ImageView clearButton;
    /**
     * Created on the first validation error and reused for later ones.
     */
    private Notifier notifier;

    /**
     * Creates a new dialog instance.
     *
     * @param context Android context.
     * @param previousName Previous file name, or null for a new recording.
     * @param mediaType Media type associated with the file.
     * @param callback Callback notified when the dialog completes.
     */
    public FileNameDialog(Context context, String previousName, RecordingController.Mode mediaType,
                          Callback callback) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(mediaType, "type");
        this.mediaType = mediaType;
        this.callback = callback;
        setIcon(R.drawable.ic_jam);
        setTitle(R.string.str_save_file);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_file_name_dialog, null);
        setView(contentView);
        EditText editText = contentView.findViewById(R.id.et_filename);
        // A null or empty previous name leaves the field empty, so create() can fill in the
        // default.
        if (previousName != null && previousName.length() > 0) {
            editText.setText(previousName);
        }
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field through the static accessor, which is still null for any change
                // made before the assignment further down, hence the check.
                ImageView clearButton = FileNameDialog.getClearButton(FileNameDialog.this);
                if (clearButton != null) {
                    // Whitespace-only text counts as empty, so "   " hides the button.
                    String trimmed = StringsKt.trim((CharSequence) String.valueOf(s)).toString();
                    clearButton.setVisibility((trimmed.length() > 0) ? View.VISIBLE : View.GONE);
                }
            }
        });
        this.nameInput = editText;
        ImageView clearButtonView = contentView.findViewById(R.id.btn_clear_text);
        clearButtonView.setOnClickListener((view) -> {
            onClearClicked(this, view);
        });
        // The watcher was added after setText, so it never fired for a pre-filled name, and the
        // button is shown here directly in that case.
        EditText input = this.nameInput;
        if (input != null) {
            Editable editable = input.getText();
            if (editable != null && editable.length() > 0) {
                clearButtonView.setVisibility(View.VISIBLE);
            }
        }
        TooltipHelper.INSTANCE.setTooltip(clearButtonView, R.string.tb_clear);
        this.clearButton = clearButtonView;
        // The null listener only creates the button. Its real handler is attached in setupButtons
        // after showing, which keeps the default click from dismissing the dialog when validation
        // fails.
        setPositiveButton(R.string.str_save_file, (DialogInterface.OnClickListener) null);
        setNegativeButton(R.string.str_cancel, (dialogInterface, which) -> {
            dismissDialog(dialogInterface, which);
        });
    }

    /**
     * Wires the positive and negative button handlers after the dialog is shown.
     *
     * @param dialog Dialog to configure.
     */
    private static void setupButtons(AlertDialog dialog, FileNameDialog fileNameDialog, DialogInterface dialogInterface) {
        // Runs from the show listener, when the buttons exist. The negative button's builder
        // listener is replaced too, so cancelling reaches Callback.onCancel.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener((view) -> {
            onSaveClicked(fileNameDialog, dialog, view);
        });
        Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button2 != null) {
            button2.setOnClickListener((view) -> {
                onCancelClicked(dialog, fileNameDialog, view);
            });
        }
    }

    /**
     * Validates the entered name and completes the save flow.
     *
     * @param alertDialog Dialog being closed.
     * @param v Save button view.
     */
    private static void onSaveClicked(FileNameDialog fileNameDialog, AlertDialog alertDialog, View v) {
        EditText nameInput = fileNameDialog.nameInput;
        String str = String.valueOf(nameInput != null ? nameInput.getText() : null);
        String newName = str.trim();
        int errorMessageId;
        // Example: "  take1 " becomes "take1", while a field of only spaces yields "" and the
        // invalid-name message.
        if (newName.length() > 0) {
            // Only MIDI mode gets ".cpr", and every other mode falls through to ".aac".
            String extension = fileNameDialog.mediaType == RecordingController.Mode.MIDI ? ".cpr" : ".aac";
            RecordingFiles recordingFilesPath = RecordingFiles.INSTANCE;
            Context context = alertDialog.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            String target = recordingFilesPath.getRecordingPath(context, newName, extension);
            // An existing file is not overwritten here; the dialog stays open with the file-exists
            // message so the user can pick another name.
            if (!recordingFilesPath.fileExists(target)) {
                // The dialog is dismissed before onSave runs, and also when no callback is set.
                alertDialog.dismiss();
                Callback callback = fileNameDialog.callback;
                if (callback != null) {
                    callback.onSave(newName, target);
                    return;
                }
                return;
            }
            errorMessageId = R.string.str_issue_file_exists;
        } else {
            errorMessageId = R.string.str_issue_invalid_filename;
        }
        fileNameDialog.showError(errorMessageId);
    }

    /**
     * Dismisses the dialog and notifies the cancellation callback.
     *
     * @param alertDialog Dialog being closed.
     * @param v Cancel button view.
     */
    private static void onCancelClicked(AlertDialog alertDialog, FileNameDialog fileNameDialog, View v) {
        // Dismisses first, then reports, and with no callback the dialog simply closes.
        alertDialog.dismiss();
        Callback callback = fileNameDialog.callback;
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Clears the file name input.
     *
     * @param v Clear button view.
     */
    private static void onClearClicked(FileNameDialog fileNameDialog, View v) {
        EditText input = fileNameDialog.nameInput;
        if (input != null) {
            Editable text = input.getText();
            if (text != null) {
                text.clear();
            }
        }
    }

    /**
     * Shows a validation message.
     *
     * @param messageId String resource of the message.
     */
    private void showError(int messageId) {
        // Lazy creation keeps a single Notifier for the dialog's lifetime.
        if (this.notifier == null) {
            this.notifier = new Notifier();
        }
        Notifier currentNotifier = this.notifier;
        Intrinsics.checkNotNull(currentNotifier);
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        currentNotifier.show(context, messageId);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Lets the text watcher reach the clear button, and returns null until the constructor has
     * assigned it.
     */
    public static ImageView getClearButton(FileNameDialog fileNameDialog) {
        return fileNameDialog.clearButton;
    }

    @Override
    public AlertDialog create() {
        EditText nameInput = this.nameInput;
        if (nameInput != null) {
            Editable text = nameInput.getText();
            // Only an empty field gets the default, so a pre-filled previous name is kept.
            if (text != null && text.length() == 0) {
                // The pattern gives zero-padded year, month and day, an underscore, then hours,
                // minutes and seconds, appended after the recording prefix from RecordingFiles.
                DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                nameInput.setText(RecordingFiles.INSTANCE.getRecordingPrefix(getContext()) + formatter.format(Calendar.getInstance().getTime()));
            }
        }
        // The show listener is registered on the built dialog because the buttons are only
        // reachable through getButton once it is showing.
        final AlertDialog dialog = super.create();
        dialog.setOnShowListener((dialogInterface) -> {
            setupButtons(dialog, this, dialogInterface);
        });
        Intrinsics.checkNotNullExpressionValue(dialog, "apply(...)");
        return dialog;
    }

    public interface Callback {
        void onSave(String name, String target);

        void onCancel();
    }
}
