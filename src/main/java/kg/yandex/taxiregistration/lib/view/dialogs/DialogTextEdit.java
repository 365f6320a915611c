/*
 * Shows a modal dialog with one text field, built from the dialog_text_edit layout, and passes the
 * typed text to a single listener. Callers chain create, an optional setListener and show. The
 * listener field is read when a button is pressed, not when show runs, so a listener set after
 * show still gets the result. Each show inflates a fresh view, so no text carries over between
 * dialogs.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import kg.yandex.taxiregistration.lib.R;

/**
 * A text box with "Отправить" and "Отмена". Both buttons report to the listener with the text
 * typed so far; a back-button dismiss reports nothing.
 */
public class DialogTextEdit
{
    private final Activity _Activity;
    private DialogListener _Listener;

    /**
     * Private: instances come only through create.
     */
    private DialogTextEdit(Activity pActivity)
    {
        _Activity = pActivity;
    }

    public static DialogTextEdit create(Activity pActivity)
    {
        return new DialogTextEdit(pActivity);
    }

    public DialogTextEdit setListener(DialogListener pListener)
    {
        _Listener = pListener;
        return this;
    }

    //===============================================================
    public void show()
    {
        // Inflated without a parent, so the root element's layout_ attributes are not applied.
        View vView = _Activity.getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
        final EditText vEdit = vView.findViewById(R.id.edit_text);

        new AlertDialog.Builder(_Activity)
                .setTitle("Написать разработчикам")
                .setView(vView)
                .setPositiveButton("Отправить", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // With no listener either button still closes the dialog, and the text is
                        // dropped.
                        if (_Listener != null)
                            _Listener.action(Action.OK, vEdit.getText().toString());
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (_Listener != null)
                            _Listener.action(Action.CANCEL, vEdit.getText().toString());
                    }
                })
                .show();
    }

    //===============================================================
    public enum Action
    {
        OK, CANCEL
    }
    /** Listener */
    public interface DialogListener
    {
        void action(Action action, String text);
    }
}
