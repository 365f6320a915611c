/*
 * Shows a cancelable, title-less dialog from the question_answer layout; its cancel button reports
 * CANCEL with an empty string to the optional listener and then dismisses the dialog.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import java.io.File;

import kg.yandex.taxiregistration.lib.R;

public class StaticQADialog
{
    private static final String TAG = StaticQADialog.class.getName();

    //===============================================================
    public static Dialog show(final Params params)
    {
        // params.context must be set through setContext before this call, because the dialog is
        // built on it straight away.
        final Dialog dialog = new Dialog(params.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question_answer);

        /** init */
        final View buttonCancel = dialog.findViewById(R.id.button_cancel);

        // Back and outside taps close the dialog without calling the listener; only the cancel
        // button reports CANCEL.
        dialog.setCancelable(true);
        dialog.show();

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (params.listener != null)
                    params.listener.action(Action.CANCEL, "");
                dialog.dismiss();
            }
        });

        return dialog;
    }

    //===============================================================
    public enum Action
    {
        OK, CANCEL
    }
    /** Listener */
    public interface DialogListener
    {
        void action(Action action, Object obj);
    }
    /** Builder */
    public static class Params
    {
        public Activity context;
        DialogListener listener;
        File file;

        public Params setContext(Activity context)
        {
            this.context = context;
            return this;
        }

        public Params setListener(DialogListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Params setFile(File file)
        {
            this.file = file;
            return this;
        }

        /**
         * Returns an empty builder; the caller supplies the context and may add a listener.
         */
        public static Params create()
        {
            return new Params();
        }
    }
}
