/*
 * Lists ads from the server page by page, filtered by search text, bonus type and an optional ad
 * group, with a sort order. refresh() builds a get_ads request from the current filters and the
 * num of the last loaded ad, sends it on an AsyncTask thread and appends the parsed page on the UI
 * thread. goToFirst() empties the list and bumps _FirstCount, and refresh drops any reply whose
 * captured count no longer matches, so a page for old filters never mixes with new ones. Group
 * buttons are built from AdGroup.getList, and a click on one toggles it as the group filter.
 * Search typing is debounced so that at most one refresh is scheduled per second.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.model.AdGroup;
import kg.yandex.taxiregistration.lib.model.CallBack;
import kg.yandex.taxiregistration.lib.model.MyModel;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.view.adapter.AdsAdapter;
import kg.yandex.taxiregistration.lib.view.dialogs.DialogAdDetails;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

public class AdsFragment extends Fragment implements View.OnClickListener {

    private Activity _Acticity;
    private View _Root;
    private ListView _ListView;
    private EditText _EditSearch;
    private View _LinearAdsIntro;
    private TextView _TextHeader;
    private ProgressBar _Progress;
    private LinearLayout _LinearGroups;

    private AdsAdapter _Adapter;

    private TextView _TextBonus_type_0;
    private TextView _TextBonus_type_1;
    private TextView _TextBonus_type_2;

    /**
     * A query shorter than two characters counts as empty. If the search is already empty, such a
     * change is ignored, so typing the first letter sends nothing. Otherwise the list is reset at
     * once and one refresh is scheduled a second later. Example: typing "ab" and then "abc" within
     * that second resets the list twice but sends one request, carrying "abc", because the delayed
     * refresh reads _SearchStr when it runs.
     */
    private TextWatcher _SearchWatcher = new TextWatcher() {
        @Override public void afterTextChanged(Editable edt) {
            String str = edt.toString();
            if(str.length() > 1) _SearchStr = str;
            else {
                if (TextUtils.isEmpty(_SearchStr)) return;
                _SearchStr = "";
            }
            goToFirst();
            if(!_SearchPause) {
                // Handler() binds to the looper of the calling thread, here the UI thread that
                // runs the watcher; _SearchPause stays true until refresh clears it, so keystrokes
                // in between schedule nothing more.
                new Handler().postDelayed(new Runnable() { @Override public void run() {refresh();}}, 1000);
                _SearchPause = true;
            }
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    private AdapterView.OnItemClickListener _OnItemClick = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Ad sel = _Adapter.getItem(position);
            DialogAdDetails.get().show(sel, _Acticity, _Root);
        }
    };

    /**
     * Sent as count; a reply with at least this many ads counts as a full page, and only then is
     * the last num handed to the adapter.
     */
    public static final int REFRESH_COUNT = 30;
    private String _SearchStr = "";
    private String _BonusType = "-1";
    private boolean _SearchPause = false;
    private List<Ad> _ListAds = new ArrayList<>();
    /**
     * Num of the last ad appended, sent as last_num so the server continues after it; empty asks
     * for the first page.
     */
    private String _LastNum = "";
    private Ad.SortType _SortType = Ad.SortType.DESC;
    /**
     * Counts the list's resets, so a page asked for before the last reset is dropped on arrival.
     */
    private int _FirstCount = 0;

    /**
     * Must run before a refresh whose filters changed: it empties the list given to the adapter
     * and clears the last num both here and in the adapter. The counter bump makes any reply still
     * on its way fail the check in refresh.
     */
    private void goToFirst() { _FirstCount++; _LastNum = ""; _Adapter.setLastNum(""); _ListAds.clear(); _Adapter.notifyDataSetChanged(); }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        _Acticity = getActivity();
        _Root = inflater.inflate(R.layout.fragment_ads, container,false);

        _Root.findViewById(R.id.img_plus).setOnClickListener(this);
        _Root.findViewById(R.id.button_back).setOnClickListener(this);
        _Root.findViewById(R.id.button_search).setOnClickListener(this);
        _Root.findViewById(R.id.button_intro_ok).setOnClickListener(this);
        _TextBonus_type_0 = _Root.findViewById(R.id.text_bonus_type_0); _TextBonus_type_0.setOnClickListener(this);
        _TextBonus_type_1 = _Root.findViewById(R.id.text_bonus_type_1); _TextBonus_type_1.setOnClickListener(this);
        _TextBonus_type_2 = _Root.findViewById(R.id.text_bonus_type_2); _TextBonus_type_2.setOnClickListener(this);

        _TextHeader = _Root.findViewById(R.id.text_ads_header);
        _EditSearch = _Root.findViewById(R.id.edit_search);
        _Progress = _Root.findViewById(R.id.progress);
        _ListView = _Root.findViewById(R.id.list);
        _LinearAdsIntro = _Root.findViewById(R.id.linear_ads_intro);
        // The intro panel stays visible until button_intro_ok stores is_intro_readed as true.
        _LinearAdsIntro.setVisibility(MyVar.is_intro_readed.isTrue()? View.GONE : View.VISIBLE);

        // _ListAds is a field, so a view that is created again shows the count of ads kept from
        // before.
        _TextHeader.setText(_ListAds.size() + " вариантов");
        _Adapter = new AdsAdapter(_Acticity, 0, _ListAds, new Runnable() {
            @Override public void run() {refresh();}
        });
        _ListView.setAdapter(_Adapter);
        _ListView.setOnItemClickListener(_OnItemClick);

        // Selects bonus type "1" and sends the first request; setBonusType matches the type
        // against the tags of the three bonus views.
        setBonusType("1");

        _EditSearch.removeTextChangedListener(_SearchWatcher);
        _EditSearch.addTextChangedListener(_SearchWatcher);

        _LinearGroups = _Root.findViewById(R.id.linear_groups);
        refreshAdsGroups();

        return _Root;
    }
    /**
     * Static, so the last group list received is shared by every instance; a null list leaves the
     * group views already shown unchanged.
     */
    private static List<AdGroup> _ListGroups;
    private void refreshAdsGroups() {
        AdGroup.getList(new CallBack<List<AdGroup>>() {@Override public void onReady(final List<AdGroup> groups) {
            // The views are rebuilt through runOnUiThread so they are changed only on the UI
            // thread.
            _Acticity.runOnUiThread(new Runnable() {@Override public void run() {
                _ListGroups = groups;
                if (_ListGroups == null) return;
                _LinearGroups.removeAllViews();
                for (AdGroup ag : _ListGroups) {
                    View v = LayoutInflater.from(_Acticity).inflate(R.layout.ads_group_item, _LinearGroups, false);
                    TextView t = v.findViewById(R.id.text_ad_group);
                    // The group is stored as the tag so _OnGroupClick can get it back from the
                    // clicked view.
                    t.setTag(ag);
                    t.setOnClickListener(_OnGroupClick);
                    t.setText(ag.name);
                    _LinearGroups.addView(v);
                }
            }});
        }});
    }
    private View.OnClickListener _OnGroupClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // The highlight goes on the parent of the clicked text, so clearing the background of
            // each child of _LinearGroups removes it. Clicking the group already selected makes
            // the equals check true and unselects it, so no group filter is sent.
            for (int i=0; i<_LinearGroups.getChildCount(); i++)
                _LinearGroups.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            AdGroup ag = (AdGroup)v.getTag();
            if(ag.equals(_AdGroupCurrent)) _AdGroupCurrent = null;
            else {
                ViewGroup vg = (ViewGroup)v.getParent();
                vg.setBackgroundResource(R.drawable.my_green);
                _AdGroupCurrent = ag;
            }
            goToFirst();
            refresh();
        }
    }; private AdGroup _AdGroupCurrent;

    /**
     * The filter fields are read on the background thread when the request is built, not when
     * refresh is called. _FirstCount is captured first so the reply can be matched to the list it
     * was meant for.
     */
    private void refresh() {
        _SearchPause = false;
        _Progress.setVisibility(View.VISIBLE);
        final int vFirstCount = _FirstCount;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MyHTTPParams params = MyHTTPParams.create()
                            .put(MyHTTPParams.Var.tel, MyConfig.getPhone())
                            .put(MyHTTPParams.Var.search, _SearchStr)
                            .put(MyHTTPParams.Var.last_num, _LastNum)
                            .put(MyHTTPParams.Var.bonus_type, _BonusType)
                            .put(MyHTTPParams.Var.sort_type, ""+_SortType.name())
                            .put(MyHTTPParams.Var.count, ""+REFRESH_COUNT);
                    // ads_group is sent only while a group is selected; without it the request
                    // carries no group filter.
                    if(_AdGroupCurrent != null) params.put(MyHTTPParams.Var.ads_group, _AdGroupCurrent.id);
                    String resp = MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.get_ads).setParams(params));
                    // MyModel.ADS parses the response text, and the result is cast to a list of
                    // ads; null or an empty list adds nothing.
                    final List<Ad> ads = (List<Ad>) MyModel.ADS.get(resp);
                    _Acticity.runOnUiThread(new Runnable() { @Override public void run() {
                        _Progress.setVisibility(View.GONE);
                        // A page for a search, bonus type or group left meanwhile is not added.
                        if (ads != null && ads.size() > 0 && vFirstCount == _FirstCount) {
                            _ListAds.addAll(ads);
                            // The next page starts after the num of the last ad in this one.
                            _LastNum = ads.get(ads.size() - 1).num;
                            // Example: with REFRESH_COUNT 30, a reply of 30 ads hands the num to
                            // the adapter, while a reply of 12 leaves the adapter's last num as it
                            // was, which is empty after a reset.
                            if (ads.size() >= REFRESH_COUNT)
                                _Adapter.setLastNum(_LastNum);
                            _Adapter.notifyDataSetChanged();
                        }
                        // The header is updated even when the page was dropped or empty, so it
                        // always shows the size of the list kept.
                        _TextHeader.setText(_ListAds.size() + " вариантов");
                    }});
                } catch (Exception e) {
                    e.printStackTrace();
                    MyStandard.error(_Acticity, e.getMessage());
                    _Acticity.runOnUiThread(new Runnable() { @Override public void run() {_Progress.setVisibility(View.GONE);  }});
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.button_back) MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.MAIN);
        else if(id == R.id.button_intro_ok) {_LinearAdsIntro.setVisibility(View.GONE); MyVar.is_intro_readed.set("true");}
        else if(id == R.id.img_plus) {Ad._Current = null; MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.ADS_ADD); }
        else if(id == R.id.button_search) {
            if(_EditSearch.getVisibility() == View.GONE) _EditSearch.setVisibility(View.VISIBLE);
            else {_EditSearch.setVisibility(View.GONE); _EditSearch.setText("");}
        }
        else if(id == R.id.text_bonus_type_0 || id == R.id.text_bonus_type_1 || id == R.id.text_bonus_type_2) {
            // Each bonus view's tag holds its bonus type; clicking the type already selected does
            // nothing, and any other type resets the list before setBonusType sends a new request.
            String tag = (String) v.getTag();
            if(!tag.equals(_BonusType)) {
                goToFirst();
                setBonusType(tag);
            }
        }
    }

    /**
     * Callers must call goToFirst first when the type changes, because the refresh at the end
     * appends to the current list.
     */
    private void setBonusType(String type) {
        _BonusType = type;
        List<TextView> list = new ArrayList<>(); list.add(_TextBonus_type_0); list.add(_TextBonus_type_1); list.add(_TextBonus_type_2);
        for(TextView t : list) {
            if(!t.getTag().equals(type)) {
                t.setTextColor(getResources().getColor(R.color.white));
                // A null background removes the rounded white highlight from the views that are
                // not selected.
                t.setBackgroundDrawable(null);
            }
            else {
                t.setTextColor(getResources().getColor(R.color.my_text_blue));
                t.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_16dp_white));
            }
        }
        refresh();
    }
}
