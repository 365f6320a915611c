/*
 * Shows a dialog that sends an SMS registration request for a phone number the user picks. Tapping
 * the phone row opens StaticInputPhoneDialog prefilled from _SavedPhone, and its OK result
 * replaces both the shown text and _SavedPhone. The OK button rejects a number that still contains
 * '_' or matches the agent's own configured phone. Otherwise it starts a ServerTask for reg_sms
 * with the phone and the agent number. On success it records the number, closes the dialog and
 * switches the main activity mode.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.utils.MyTelephon;

public class StaticSmsRegDialog
{
    private static final String TAG = StaticSmsRegDialog.class.getName();

    private TextView _TextPhone;
    private RelativeLayout _RelativePhone;
    /**
     * Starts as a placeholder with '_' marks, which the OK check reads as "not entered yet"; after
     * a pick it holds the "(+prefix)digits" text from the input dialog.
     */
    private String _SavedPhone = "(+996)___-___-___";

    //===============================================================
    public Dialog show(final Params params)
    {
        final Dialog dialog = new Dialog(params.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sms_reg);

        /** init */
        final View buttonOk = dialog.findViewById(R.id.button_ok);
        final View buttonCancel = dialog.findViewById(R.id.button_cancel);

        _RelativePhone = dialog.findViewById(R.id.relative_phone);
        _TextPhone = _RelativePhone.findViewById(R.id.text_phone);

        // нажатие на телефон вызывает диалог ввода телефона
        _RelativePhone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passing the saved text to setPhone prefills the input dialog only when its
                // cleaned digits start with the country prefix, so a number already picked reopens
                // for editing.
                StaticInputPhoneDialog.Params.create(params.context)
                    .setPhone(_SavedPhone)
                    .setListener(new StaticInputPhoneDialog.DialogListener()
                    {
                        @Override
                        public void action(StaticInputPhoneDialog.Action action, Object obj)
                        {
                            if(action == StaticInputPhoneDialog.Action.OK)
                            {
                                _TextPhone.setText(obj.toString());
                                _SavedPhone = obj.toString();
                                // удалим ошибку если она была
                                _TextPhone.setError(null);
                            }
                        }
                    })
                    .show();
            }
        });

        // Back or outside taps close the dialog without notifying the listener.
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

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // проверка введенного телефона
                final String vPhone = _SavedPhone;

                // Any '_' means no number has been picked yet; the error goes on the phone text
                // and nothing is sent.
                if(vPhone.contains("_"))
                {
                    _TextPhone.setError("Введите правильный номер !");
                    return;
                }
                else
                {
                    _TextPhone.setError(null);
                }

                // Both numbers go through the same clearNumbers call before equals, so a match
                // with the agent's own phone blocks the request with an error and a toast.
                String cl_phone = MyTelephon.clearNumbers(vPhone);
                String cl_agent = MyTelephon.clearNumbers(MyConfig.getPhone());

                if(cl_phone.equals(cl_agent))
                {
                    _TextPhone.setError("Здесь нельзя регестрировать себя !");
                    Toast.makeText(params.context, "Здесь нельзя регестрировать себя !", Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    _TextPhone.setError(null);
                }

                // The request carries the number as picked, prefix included, and the agent phone
                // exactly as MyConfig returns it.
                ServerTask task = ServerTask.start(params.context, "Отправляю запрос", MyHTTPClient.Cmd
                        .create(MyHTTPClient.Action.reg_sms)
                        .setParams(MyHTTPParams
                                .create()
                                .put(MyHTTPParams.Var.phone, vPhone)
                                .put(MyHTTPParams.Var.agent, MyConfig.getPhone())));

                // On success the number is recorded under METHOD_SMS, the dialog closes and the
                // main mode is set; onError does nothing, so the dialog stays open for another
                // try.
                task._OperationDone = new ServerTask.OperationDoneInterface()
                {
                    @Override
                    public void onSuccess(String s)
                    {
                        MyOthersObject.addOne(MyOthersObject.METHOD_SMS, vPhone);
                        dialog.dismiss();
                        Main3Activity.Mode.MAIN.set();
                    }

                    @Override
                    public void onError(String s)
                    {

                    }
                };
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

        public Params(Activity context)
        {
            this.context = context;
        }

        public Params setListener(DialogListener listener)
        {
            this.listener = listener;
            return this;
        }

        public static Params create(Activity context)
        {
            return new Params(context);
        }

        /**
         * A new instance is created because the phone views and _SavedPhone are instance fields.
         */
        public void show()
        {
            new StaticSmsRegDialog().show(this);
        }
    }
}
