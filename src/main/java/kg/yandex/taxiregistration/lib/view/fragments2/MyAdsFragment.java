/*
 * Lists the user's own ads and lets them be opened, added or deleted, changing screens by posting
 * SET_MAIN_MODE events rather than by fragment transactions. Opening an ad or tapping plus first
 * sets the shared Ad._Current and then posts ADS_ADD. Every onCreateView asks the server for the
 * user's ads through ServerTask, merges the reply into Ad._List, persists it with Ad.save and
 * redraws. A long press asks for confirmation before anything is removed.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.model.MyModel;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.view.adapter.AdsAdapter;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

/**
 * The user's own ads from Ad._List. The adapter holds Ad._List itself, so the list is only ever
 * changed in place.
 */
public class MyAdsFragment extends Fragment
{
    private FragmentActivity _Activity;
    private View _Root;
    private ListView _ListView;
    private AdsAdapter _Adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _Activity = getActivity();
        _Root = inflater.inflate(R.layout.fragment_my_ads, container, false);

        _Root.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.MAIN); }
        });
        _Root.findViewById(R.id.img_plus).setOnClickListener(new View.OnClickListener() {
            // Clearing Ad._Current before the mode change keeps the add screen from starting on
            // the ad that was opened last.
            @Override public void onClick(View v) { Ad._Current = null; MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.ADS_ADD); }
        });

        _ListView = _Root.findViewById(R.id.list);
        _Adapter = new AdsAdapter(_Activity, 0, Ad._List, null);
        _ListView.setAdapter(_Adapter);
        _ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Ad._Current = _Adapter.getItem(position);
                MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.ADS_ADD);
            }
        });
        _ListView.setOnItemLongClickListener(_OnLongClick);

        // Runs on every onCreateView, so coming back to this screen fetches again; until the reply
        // arrives, rows show whatever Ad._List already held.
        refreshFromServer();
        return _Root;
    }

    /**
     * The first reply ever replaces the local list; later replies only update status and
     * reject_reason of the local ads with the same num.
     */
    private void refreshFromServer() {
        // The task is started first, and its result callback is attached to the returned object
        // right after; the phone from MyConfig is sent as tel.
        ServerTask vST = ServerTask.start(_Activity, "Получаю данные...",
                MyHTTPClient.Cmd.create(MyHTTPClient.Action.get_my_ads)
                        .setParams(MyHTTPParams.create().put(MyHTTPParams.Var.tel, MyConfig.getPhone())));
        vST._OperationDone = new ServerTask.OperationDoneInterface() {
            @Override
            public void onSuccess(String pResponse) {
                List<Ad> vAds = (List<Ad>) MyModel.ADS.get(pResponse);
                // A null parse result leaves Ad._List, the saved copy and the adapter untouched.
                if (vAds == null) return;
                if (MyVar.is_first_get_my_ads.isTrue()) {
                    Ad._List.clear();
                    Ad._List.addAll(vAds);
                    // From here on every reply, on this and later visits, takes the merge branch.
                    MyVar.is_first_get_my_ads.set("false");
                } else {
                    // Example: the local list has ads with num 7 and 9, and the reply holds num 9
                    // with status 3; only the local num 9 ad takes status 3 and that
                    // reject_reason, num 7 keeps its values, and server ads with no local match
                    // are not added.
                    for (Ad vLocal : Ad._List) {
                        for (Ad vServer : vAds) {
                            // An empty server num never matches, so a local ad with no num is
                            // never updated; if the reply holds one num twice, the later entry's
                            // values win.
                            if (!TextUtils.isEmpty(vServer.num) && vServer.num.equals(vLocal.num)) {
                                vLocal.status = vServer.status;
                                vLocal.reject_reason = vServer.reject_reason;
                            }
                        }
                    }
                }
                // Saved in both branches, so merged statuses persist too.
                Ad.save();
                _Adapter.notifyDataSetChanged();
            }
            // A failed fetch is ignored and the list keeps its previous contents.
            @Override
            public void onError(String pMessage) { }
        };
    }

    /**
     * vAd is captured at press time, so the confirmation acts on that object even if the list is
     * redrawn before the answer.
     */
    private AdapterView.OnItemLongClickListener _OnLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final Ad vAd = _Adapter.getItem(position);
            MyStandard.YesNo(_Activity, "Удалить объявление?", new Runnable() {
                @Override
                public void run() {
                    // An ad never published has no num and is removed locally only.
                    if (TextUtils.isEmpty(vAd.num)) {
                        // Removed by id_2 because num is empty here.
                        Ad.delete(vAd.id_2);
                        _Adapter.notifyDataSetChanged();
                        return;
                    }
                    // The server deletes by num, sent as id; the local copy is removed only in
                    // onSuccess, so a failed request, which onError ignores, leaves the ad listed.
                    ServerTask vST = ServerTask.start(_Activity, "Удаляю...",
                            MyHTTPClient.Cmd.create(MyHTTPClient.Action.del_ad)
                                    .setParams(MyHTTPParams.create()
                                            .put(MyHTTPParams.Var.tel, MyConfig.getPhone())
                                            .put(MyHTTPParams.Var.id, vAd.num)));
                    vST._OperationDone = new ServerTask.OperationDoneInterface() {
                        @Override
                        public void onSuccess(String pResponse) {
                            Ad.delete(vAd.id_2);
                            _Adapter.notifyDataSetChanged();
                        }
                        @Override
                        public void onError(String pMessage) { }
                    };
                }
            });
            // Consumes the long press, so the row's normal click does not also fire.
            return true;
        }
    };
}
