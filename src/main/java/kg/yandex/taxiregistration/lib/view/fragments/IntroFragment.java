/*
 * Shows the intro step with a completion badge and a start text, both driven by events. The
 * receiver is registered in onResume and removed in onPause, so events reach the views only while
 * the fragment is resumed. In other mode the start text is fixed when the view is created, and
 * START_TEXT events are ignored.
 */
package kg.yandex.taxiregistration.lib.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;

public class IntroFragment
    extends Fragment
    {
    /**
     * The percent payload must be an Integer, since a null or any other type fails the cast. Below
     * 100 the badge is red, and at 100 or more it is opaque green. For example, 99 shows "99%" on
     * red and 100 shows "100%" on green.
     */
    private EventReceiver<?> _Event = new EventReceiver<Object>()
        {
        @Override
        public void onEvent(String event, Object s)
            {
            if (event.equals(MyEvent.REFRESH_PERCENT_ON_FRAGMENTS))
                {
                int percent = (int) s;
                _TextPercent.setText(percent + "%");
                if (percent < 100)
                    _TextPercent.setBackgroundColor(Color.RED);
                else
                    _TextPercent.setBackgroundColor(0xFF008800);
                }
            else if (event.equals(MyEvent.START_TEXT))
                {
                // Skipped in other mode so that the fixed text set in onCreateView is not
                // overwritten.
                if (!_Other)
                    _TextStart.setText(s.toString());
                }
            }
        };
    private TextView _TextPercent, _TextStart, _TextIndicator;
    private boolean _Other;

    public IntroFragment()
        {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // An arguments bundle is required here. If the "other" key is missing, it reads as false.
        _Other = getArguments().getBoolean("other");
        View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        _TextPercent = rootView.findViewById(R.id.text_percent);
        _TextStart = rootView.findViewById(R.id.text_start);
        _TextIndicator = rootView.findViewById(R.id.text_step_indicator_0);
        _TextIndicator.setBackgroundResource(R.drawable.backgroud_indicator_selected);
        if (_Other)
            _TextStart.setText("Регистрируйте водителей и получайте бонус за их поездки");
        return rootView;
        }

    @Override
    public void onResume()
        {
        super.onResume();
        MyEvent.registerReceiver(_Event, MyEvent.REFRESH_PERCENT_ON_FRAGMENTS, MyEvent.START_TEXT);
        }

    @Override
    public void onPause()
        {
        MyEvent.unregisterReceiver(_Event);
        super.onPause();
        }
    }
