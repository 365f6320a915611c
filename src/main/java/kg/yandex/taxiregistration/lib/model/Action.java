/*
 * Fetches the list of actions for the configured phone from the server and keeps it in a static
 * list for thirty minutes. getActions answers from that list when the stored fetch time is recent
 * enough. Otherwise it starts a ServerTask, parses the JSON reply with Gson, stores the list and
 * the current time, and reports through Interface. The list and its timestamp are shared by every
 * caller.
 */
package kg.yandex.taxiregistration.lib.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;

public class Action {

    public interface Interface {
        void onOk(List<Action> pList);

        void onError();

    }

    @SerializedName("id")
    public String id;

    @SerializedName("desc")
    public String desc;

    @SerializedName("name")
    public String name;

    @SerializedName("img")
    public String img;

    @SerializedName("number")
    public String number;

    @SerializedName("date_begin")
    public String date_begin;

    @SerializedName("date_end")
    public String date_end;

    @SerializedName("date_action")
    public String date_action;

    public static List<Action> _Actions;

    public static void getActions(Activity pActivity, final Interface pInterface) {

        // age is negative if the stored time lies in the future, for example after a clock change,
        // and the range check below then treats the cached list as stale.
        long age = System.currentTimeMillis() - MyVar.time_last_get_actions.getLong();

        // 1000 * 60 * 30 is 1,800,000 ms, which is thirty minutes; an age of exactly that still
        // counts as fresh.
        if (_Actions != null && age >= 0 && age <= 1000 * 60 * 30) {

            pInterface.onOk(_Actions);

        } else {
            ServerTask st = ServerTask.start(pActivity,
                    "Получаю данные...",
                    MyHTTPClient.Cmd.create(MyHTTPClient.Action.get_actions)
                            .setParams(MyHTTPParams.create()
                                    .put(MyHTTPParams.Var.tel, MyConfig.getPhone())
                            )
            );

            st._OperationDone = new ServerTask.OperationDoneInterface() {
                @Override
                public void onSuccess(String result) {

                    // An empty reply or a JSON null makes Gson return null, so the error branch
                    // runs and the stored time is not updated.
                    _Actions = new Gson().fromJson(result, new TypeToken<ArrayList<Action>>() {
                    }.getType());

                    if (_Actions != null) {
                        // The time is stored only after a successful parse, so a failed fetch
                        // makes the next call try the server again.
                        MyVar.time_last_get_actions.set(System.currentTimeMillis()+"");
                        pInterface.onOk(_Actions);
                    } else {
                        pInterface.onError();
                    }
                }

                @Override
                public void onError(String error) {
                    pInterface.onError();
                }
            };
        }
    }
}
