/*
 * Entry screen with buttons to close, to place a call, and two panels; both panels post the same
 * SET_MAIN_MODE event with PHONE_REGISTRATION. The activity that receives MyEvent switches the
 * mode, so this fragment holds no state of its own.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.utils.MyTelephon;

public class Intro2Fragment extends Fragment {
  /**
   * The receiver's onEvent ignores every event it gets.
   */
  private EventReceiver<?> _Event = new EventReceiver<Object>() {
    @Override
    public void onEvent(String pEvent, Object pParams) { }
  };

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_intro_2, container, false);

    view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Finishes the whole hosting activity, not only this fragment.
        getActivity().finish();
      }
    });

    view.findViewById(R.id.button_phone).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MyTelephon.dial("+996 000 000 000");
      }
    });

    view.findViewById(R.id.linear_to_agent).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MyEvent.postEvent(MyEvent.SET_MAIN_MODE,Main3Activity.Mode.PHONE_REGISTRATION);
      }
    });

    // Leads to the same PHONE_REGISTRATION mode as the agent panel above.
    view.findViewById(R.id.linear_to_driver).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MyEvent.postEvent(MyEvent.SET_MAIN_MODE,Main3Activity.Mode.PHONE_REGISTRATION);
      }
    });

    return view;
  }

  /**
   * Both lifecycle overrides only delegate to the superclass.
   */
  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }
}
