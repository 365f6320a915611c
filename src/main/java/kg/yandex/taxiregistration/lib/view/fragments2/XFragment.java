/*
 * Fragment whose only behaviour is inflating fragment_x without attaching it, leaving attachment
 * to the fragment manager.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.R;

public class XFragment extends Fragment {
    @Override

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_x, container, false);
    }
}
