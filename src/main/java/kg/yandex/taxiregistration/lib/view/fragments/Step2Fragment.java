/*
 * Second registration step: document series, number, issue date and end date fields, plus a
 * percent badge. Like the first step, it inflates and sets up its root view once per instance and
 * returns that view on later calls. The end date is tagged as not required. Field watching and the
 * event receiver are active only between onResume and onPause.
 */
package kg.yandex.taxiregistration.lib.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.utils.MyViewUtils;

public class Step2Fragment
    extends Fragment
    {
    private View _RootView;
    private EditText _EditSeries, _EditNumber;
    private TextView _EditDateIssue, _EditDateEnd, _TextPercent, _TextIndicator;
    private boolean _Other;

    private EventReceiver<?> _Event = new EventReceiver<Object>()
        {
        @Override
        public void onEvent(String event, Object s)
            {
            // The percent payload must be an Integer. Below 100 the badge is red, and at 100 or
            // more opaque green. For example, 45 shows "45%" on red.
            if (event.equals(MyEvent.REFRESH_PERCENT_ON_FRAGMENTS))
                {
                int percent = (int) s;
                _TextPercent.setText(percent + "%");
                if (percent < 100)
                    _TextPercent.setBackgroundColor(Color.RED);
                else
                    _TextPercent.setBackgroundColor(0xFF008800);
                }
            }
        };

    public Step2Fragment()
        {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // Needs an arguments bundle, and this is read even when the cached view is reused. A
        // missing "other" key reads as false.
        _Other = getArguments().getBoolean("other");
        if (_RootView == null)
            {
            _RootView = inflater.inflate(R.layout.fragment_step2, container, false);
            _TextIndicator = _RootView.findViewById(R.id.text_step_indicator_2);
            _TextIndicator.setText("Шаг 2");
            _TextIndicator.setBackgroundResource(R.drawable.backgroud_indicator_selected);
            _TextPercent = _RootView.findViewById(R.id.text_percent);
            _EditSeries = _RootView.findViewById(R.id.edit_series);
            _EditNumber = _RootView.findViewById(R.id.edit_number);
            _EditDateIssue = _RootView.findViewById(R.id.edit_date_issue);
            _EditDateEnd = _RootView.findViewById(R.id.edit_date_end);
            // The KEY_NOT_REQUIRED tag is set before doFields receives the end date field.
            _EditDateEnd.setTag(R.id.KEY_NOT_REQUIRED, true);

            MyViewUtils.doFields(true, _Other, _EditSeries, _EditNumber, _EditDateIssue, _EditDateEnd);
            MyViewUtils.setDateFields(_EditDateIssue, _EditDateEnd);
            }
        return _RootView;
        }

    @Override
    public void onPause()
        {
        // Stopped here and started again in onResume, so the four fields are only watched while
        // the fragment is resumed.
        MyViewUtils.stopFields(_EditSeries, _EditNumber, _EditDateIssue, _EditDateEnd);
        MyEvent.unregisterReceiver(_Event);
        super.onPause();
        }

    @Override
    public void onResume()
        {
        super.onResume();
        MyViewUtils.startFields(_EditSeries, _EditNumber, _EditDateIssue, _EditDateEnd);
        MyEvent.registerReceiver(_Event, MyEvent.REFRESH_PERCENT_ON_FRAGMENTS);
        }
    }
