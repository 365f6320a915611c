/*
 * Shows the registration screen: the phone, a countdown to the end of the waiting period, and the
 * status message. It polls the server for status on resume and at timed intervals. _Other chooses
 * whether MyOthersObject or MyConfig supplies the phone and time and stores the messages. After a
 * status reply, a final status (approved or rejected) opens a dialog and is saved as the final
 * message. Any other status is saved as the interim message and clears the final one. Posting
 * REFRESH_MESSAGE then redraws the text. A non-empty final message hides the countdown; otherwise
 * the interim message shows together with the countdown.
 */
package kg.yandex.taxiregistration.lib.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.utils.MyDate;

import org.json.JSONObject;

public class RegisteredFragment
    extends Fragment
    {
    private EventReceiver<?> _Event = new EventReceiver<Object>()
        {
        @Override
        public void onEvent(String event, Object s)
            {
            // Ticks only refresh and poll while the countdown is visible. Once a final message
            // hides it, the countdown and the timed checks stop.
            if (event.equals(MyEvent.ONE_SECOND))
                {
                if (_TextRegistered.getVisibility() == View.VISIBLE)
                    {
                    // registration time plus 48 hours
                    long timeFinish = (_Other ? MyOthersObject.getTime() : MyConfig.getTime()) + 172800000L;
                    _TextRegistered.setText(MyDate.elepsedTimeString(System.currentTimeMillis(), timeFinish));
                    // A negative difference means the clock moved back before _LastTime. That case
                    // also forces a check and resets the mark, so polling cannot stall until the
                    // clock catches up.
                    long sinceLastCheck = System.currentTimeMillis() - _LastTime;
                    // re-check the status every 10 minutes
                    if (sinceLastCheck < 0 || sinceLastCheck > 600000L)
                        {
                        _LastTime = System.currentTimeMillis();
                        checkStatus();
                        }
                    }
                }
            else if (event.equals(MyEvent.REFRESH_MESSAGE))
                {
                // The final message takes precedence. Only when it is empty does the interim
                // message show, together with the countdown. The payload is not read, so the null
                // passed from onResume works.
                String message;
                if (_Other)
                    message = MyOthersObject.getFinalMessage();
                else
                    message = MyConfig.getFinalMessage();
                if (TextUtils.isEmpty(message))
                    {
                    if (_Other)
                        message = MyOthersObject.getMessage();
                    else
                        message = MyConfig.getMessage();
                    _TextRegistered.setVisibility(View.VISIBLE);
                    }
                else
                    _TextRegistered.setVisibility(View.GONE);
                _TextMessage.setText(message);
                }
            }
        };
    private TextView _TextPhone, _TextMessage, _TextRegistered;
    private boolean _Other;
    /**
     * The field is static, so every instance shares it and it survives fragment recreation.
     * Because it starts at class load, the first timed check comes about ten minutes after that,
     * in addition to the check made on each resume.
     */
    private static long _LastTime = System.currentTimeMillis();
    /**
     * Captured in onCreate and used later by the server task, toasts and dialog. Those can run
     * from callbacks after the fragment's own calls.
     */
    private FragmentActivity _Activity;

    public RegisteredFragment()
        {}

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        _Activity = getActivity();
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        _Other = getArguments().getBoolean("other");

        View rootView = inflater.inflate(R.layout.fragment_registered, container, false);
        _TextPhone = rootView.findViewById(R.id.text_phone);
        _TextMessage = rootView.findViewById(R.id.text_message);
        _TextRegistered = rootView.findViewById(R.id.text_registered);

        String phone = _Other ? "Телефон водителя\n" + MyOthersObject.getPhone() : "Ваш телефон\n" + MyConfig.getPhone();
        _TextPhone.setText(phone);
        // This is computed the same way as in the tick handler, so the first frame matches later
        // updates.
        long timeFinish = (_Other ? MyOthersObject.getTime() : MyConfig.getTime()) + 172800000L;
        _TextRegistered.setText(MyDate.elepsedTimeString(System.currentTimeMillis(), timeFinish));

        return rootView;
        }

    @Override
    public void onResume()
        {
        super.onResume();
        MyEvent.registerReceiver(_Event, MyEvent.ONE_SECOND, MyEvent.REFRESH_MESSAGE);
        // The stored message shows at once, also when the status request below fails.
        _Event.onEvent(MyEvent.REFRESH_MESSAGE, null);
        checkStatus();
        }

    @Override
    public void onPause()
        {
        MyEvent.unregisterReceiver(_Event);
        super.onPause();
        }

    private void checkStatus()
        {
        // Sends the status action with the current phone as the tel parameter and shows a progress
        // text. The result handler is assigned to the task object that start returns.
        ServerTask.start(_Activity, "Получение статуса...", MyHTTPClient.Cmd.create(MyHTTPClient.Action.status)
                    .setParams(MyHTTPParams.create().put(MyHTTPParams.Var.tel, _Other ? MyOthersObject.getPhone() : MyConfig.getPhone())))
                ._OperationDone = new ServerTask.OperationDoneInterface()
            {
            @Override
            public void onSuccess(String data)
                {
                // An empty reply only shows a toast; nothing stored or displayed changes.
                if (TextUtils.isEmpty(data))
                    Toast.makeText(_Activity, "Ошибка получения статуса", Toast.LENGTH_LONG).show();
                else
                    try
                        {
                        JSONObject json = new JSONObject(data);
                        // getString throws when "status" is missing, which ends in the catch
                        // below. The optString calls return an empty string for absent keys.
                        String stringStatus = json.getString("status");
                        String message = json.optString("message");
                        String congratulation = json.optString("congratulation");
                        // Status strings other than "0" to "3" leave -1, so the title stays at its
                        // default and the message text stays empty.
                        int status = -1;
                        switch (stringStatus)
                            {
                            case "0":
                                status = 0;
                                break;
                            case "1":
                                status = 1;
                                break;
                            case "2":
                                status = 2;
                                break;
                            case "3":
                                status = 3;
                                break;
                            }

                        String textMessage = "";
                        String textTitle = "Ваш статус";

                        switch (status)
                            {
                            case 0: //обрабатывается
                                textTitle = "Ожидайте...";
                                textMessage = "Обработка";
                                break;
                            case 1: //на рассмотрении
                                textTitle = "Ожидайте...";
                                textMessage = "Рассмотрение";
                                break;
                            case 2: //одобрено
                                textTitle = "Одобрено !";
                                textMessage = "Поздравляем !";
                                break;
                            // The rejected case keeps the default title.
                            case 3: //отклонено
                                textMessage = "Отклонено";
                                break;
                            }

                        // A server congratulation is used as is. Otherwise the text is built from
                        // the status text, with the server message after a blank line. For
                        // example, status "1" with message "X" gives "Рассмотрение", two line
                        // breaks, then "X".
                        if (TextUtils.isEmpty(congratulation))
                            {
                            if (!TextUtils.isEmpty(message))
                                congratulation = textMessage + "\n\n" + message;
                            else
                                congratulation = textMessage;
                            }
                        // Only statuses "2" and "3" are final. Storing them as the final message
                        // hides the countdown on the next redraw.
                        if (stringStatus.equals("2") || stringStatus.equals("3"))
                            {
                            AlertDialog.Builder builder = new AlertDialog.Builder(_Activity);
                            builder.setTitle(textTitle).setMessage(congratulation).setPositiveButton("OK", null);
                            if (stringStatus.equals("2"))
                                builder.setNeutralButton("Установить\n<Яндекс Таксометр>", new DialogInterface.OnClickListener()
                                    {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                        {
                                        // First tries the market: URI. If no activity handles it,
                                        // the web store page for the same package opens instead.
                                        String appPackage="ru.yandex.taximeter";
                                        try
                                            { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage))); }
                                        catch (ActivityNotFoundException e)
                                            { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage))); }
                                        }
                                    });
                            builder.show();

                            if (_Other)
                                MyOthersObject.setFinalMessage(textTitle + "\n" + congratulation);
                            else
                                MyConfig.setFinalMessage(textTitle + "\n" + congratulation);
                            }
                        else
                            {
                            // Non-final statuses clear any earlier final message, so the countdown
                            // shows again.
                            if (_Other)
                                {
                                MyOthersObject.setMessage(textTitle + "\n" + congratulation);
                                MyOthersObject.setFinalMessage("");
                                }
                            else
                                {
                                MyConfig.setMessage(textTitle + "\n" + congratulation);
                                MyConfig.setFinalMessage("");
                                }
                            }
                        // Redraws from the stored values through any registered receiver,
                        // including this fragment's own.
                        MyEvent.postEvent(MyEvent.REFRESH_MESSAGE);
                        }
                    catch (Exception e)
                        {
                        e.printStackTrace();
                        Toast.makeText(_Activity, "Ошибка получения статуса : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                }

            // On failure nothing changes here, and the text drawn from the stored message on
            // resume stays.
            @Override
            public void onError(String message)
                {}
            };
        }
    }
