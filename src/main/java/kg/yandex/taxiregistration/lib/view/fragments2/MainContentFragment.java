/*
 * Shows the main menu screen and a server-driven banner beneath it. Taps on the menu frames switch
 * the host screen by setting a Main3Activity.Mode value, and the share button hands off to
 * MyShare. Each onResume sends a get_average_banner_ad request carrying the configured phone. Its
 * success callback parses the JSON reply, stores the reply's "ref" in _Ref, and styles and shows
 * the banner. Tapping the banner opens _Ref, so the tap always follows the most recent reply that
 * parsed. The banner starts hidden in onViewCreated and appears only after such a reply.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.utils.MyShare;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

import org.json.JSONException;
import org.json.JSONObject;

public class MainContentFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity _Activity;
    private View _Root;
    /**
     * Link from the latest parsed banner reply. It is null until the first successful reply, and
     * it is only reachable by a tap while the banner is VISIBLE, because a GONE view receives no
     * clicks.
     */
    private String _Ref;
    private View _GroupBanner;
    private TextView _TextBanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates here. Listeners and the banner fields are wired in onViewCreated, which
        // runs after this view is returned.
        return inflater.inflate(R.layout.content_main3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _Activity = getActivity();

        _Root = view;

        _Root.findViewById(R.id.frame_menu_actions).setOnClickListener(this);
        _Root.findViewById(R.id.frame_menu_create_driver).setOnClickListener(this);
        _Root.findViewById(R.id.frame_menu_ads).setOnClickListener(this);
        _Root.findViewById(R.id.frame_menu_ads).setOnClickListener(this);
        _Root.findViewById(R.id.frame_menu_parts).setOnClickListener(this);
        _Root.findViewById(R.id.button_share).setOnClickListener(this);

        _GroupBanner = _Root.findViewById(R.id.group_banner);
        _TextBanner = _Root.findViewById(R.id.text_banner);
        _TextBanner.setOnClickListener(this);
        // Kept hidden until onResume's request returns text, a ref and "enable" true.
        _GroupBanner.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        // Menu taps only set a Main3Activity.Mode value; what each mode shows is decided by that
        // enum's set().
        int id = view.getId();
        if (id == R.id.frame_menu_actions) {
            Main3Activity.Mode.ACTIONS.set();

        } else if (id == R.id.frame_menu_create_driver) {
            Main3Activity.Mode.DRIVERS.set();

        } else if (id == R.id.button_share) {
            MyShare.Share(_Activity);

        } else if (id == R.id.frame_menu_ads) {
            Main3Activity.Mode.ADS.set();

        } else if (id == R.id.frame_menu_parts) {
            Main3Activity.Mode.CAR_PARTS_DETAIL_PAGE.set();

        } else if (id == R.id.text_banner) {
            // An ACTION_VIEW intent on the parsed link lets the system choose the app that opens
            // it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_Ref));
            _Activity.startActivity(browserIntent);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen re-fetches and re-styles the banner.
        // The callback is attached to the returned task's _OperationDone field.
        ServerTask.start(_Activity,
                null,
                MyHTTPClient.Cmd.create(MyHTTPClient.Action.get_average_banner_ad).setParams(
                        MyHTTPParams.create().put(MyHTTPParams.Var.tel, MyConfig.getPhone()))

        )._OperationDone = new ServerTask.OperationDoneInterface() {
            @Override
            public void onSuccess(String pResult) {

                try {
                    // optString returns an empty string for a missing key. A reply lacking "text"
                    // or "ref" therefore lands in the hidden case below.
                    JSONObject res = new JSONObject(pResult);
                    String text = res.optString("text");
                    _Ref = res.optString("ref");

                    // The banner is shown only with non-empty text and ref and "enable" true. In
                    // any other case it is hidden, so no tap reaches the new empty or disabled link.
                    _GroupBanner.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(_Ref)) {
                        if (res.optBoolean("enable", false)) {
                            _TextBanner.setText(text);
                            _GroupBanner.setVisibility(View.VISIBLE);
                            // A missing "font_size" falls back to 16. The int overload of
                            // setTextSize uses scaled pixels (sp).
                            _TextBanner.setTextSize(res.optInt("font_size", 16));
                            // When "color_font" and "color_back" are absent, the defaults give
                            // white text on a green background.
                            _TextBanner.setTextColor(Color.parseColor(res.optString("color_font", "#FFFFFF")));
                            _TextBanner.setBackgroundColor(Color.parseColor(res.optString("color_back", "#7DC308")));
                            // Style flags add up: NORMAL is 0, BOLD is 1 and ITALIC is 2. For
                            // example, bold true with italic false gives 1 + 0 = BOLD, and both
                            // true give 3, which is BOLD_ITALIC.
                            _TextBanner.setTypeface(Typeface.defaultFromStyle((res.optBoolean("font_bold", false) ? Typeface.BOLD : Typeface.NORMAL) + ((res.optBoolean("font_italic", false)) ? Typeface.ITALIC : Typeface.NORMAL)));
                        }
                    }
                } catch (JSONException e) {
                    // Only a JSON parse failure reaches here, and it is reported through
                    // MyStandard.error.
                    MyStandard.error(_Activity, e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String pError) {

            }
        };


    }
}
