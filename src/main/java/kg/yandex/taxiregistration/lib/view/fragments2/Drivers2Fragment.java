/*
 * Shows the agent's drivers from the shared array MyOthersObject._Objects, with order counts, the
 * commission split and registration status for each one. The user can refresh the list from the
 * server, open, add, call or delete a driver. onCreateView wires the buttons and draws the cached
 * list with refreshDrivers and refreshTexts. Half a second later it fetches a fresh list if more
 * than two minutes have passed since MyConfig._Refresh. refreshDriversFromServer replaces the
 * shared array, saves it and draws it again. Rows with status 3 load their live status through
 * checkStatus, and taps on rows read the JSON object stored as each row's tag.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.utils.MyJSONUtils;
import kg.yandex.taxiregistration.lib.utils.MyTelephon;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;
import kg.yandex.taxiregistration.lib.view.dialogs.StaticQADialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drivers2Fragment extends Fragment
{
  /**
   * Set true in onResume and false in onPause, so it marks whether the fragment is currently
   * resumed.
   */
  private boolean     _Active;
  private FragmentActivity _Activity;
  private LayoutInflater _Inflater;

  /**
   * Calls MyOthersObject.restore() each time an instance is created, before any view exists;
   * refreshDrivers later reads MyOthersObject._Objects.
   */
  public Drivers2Fragment() { MyOthersObject.restore(); }

  private LinearLayout _LinearDrivers;
  private TextView _TextName;
  private TextView _TextPhone;
  private TextView _TextNumberDrivers;
  private TextView _TextSumMayBe;
  private TextView _TextCondition;
  private Button _ButtonDriverAdd;
  private Button _ButtonActions;
  private TextView _TextSumToHand;
  private Button _ButtonRefresh;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The activity and inflater are kept because listeners and refreshDrivers use them after
    // onCreateView returns.
    _Activity = getActivity();
    _Inflater = inflater;
    View view = inflater.inflate(R.layout.fragment_drivers2, container, false);

    _TextName =  view.findViewById(R.id.text_name);
    _TextPhone =  view.findViewById(R.id.text_phone);
    _TextNumberDrivers =  view.findViewById(R.id.text_number_drivers);
    _TextSumMayBe =  view.findViewById(R.id.text_drivers_sum_maybe);
    _TextCondition =  view.findViewById(R.id.text_condition);
    _ButtonDriverAdd =  view.findViewById(R.id.button_driver_add);
    _ButtonActions =  view.findViewById(R.id.button_actions);

    _ButtonActions.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MyEvent.postEvent(MyEvent.SET_MAIN_MODE,Main3Activity.Mode.ACTIONS);
      }
    });

    view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MyEvent.postEvent(MyEvent.SET_MAIN_MODE,Main3Activity.Mode.MAIN);
      }
    });

    _ButtonRefresh =  view.findViewById(R.id.button_refresh);
    _ButtonRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the button until onResume shows it again, so each tap starts at most one request
        // per resume.
        _ButtonRefresh.setVisibility(View.GONE);
        refreshDriversFromServer();
      }
    });

    // 500 ms after the view is built, fetches only if more than 2*60*1000 = 120000 ms have passed
    // since the last stamp. For example, a refresh 90 s ago is skipped and the cached list stays.
    // The stamp is written before the request, so a failed fetch still blocks the next one for two
    // minutes.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        long vD = System.currentTimeMillis() - MyConfig._Refresh;
        if(vD > 2*60*1000) {
          MyConfig._Refresh = System.currentTimeMillis();
          refreshDriversFromServer();
        }
      }
    }, 500);

    _TextSumToHand =  view.findViewById(R.id.text_drivers_sum_to_hand);
    view.findViewById(R.id.text_q_and_a).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StaticQADialog.show(StaticQADialog.Params.create().setContext(_Activity));
      }
    });

    _LinearDrivers =  view.findViewById(R.id.linear_drivers);
    // Draws the cached list first, so the screen has content before any server reply arrives.
    refreshDrivers(true);
    refreshTexts();

    _ButtonDriverAdd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Starts with an empty JSONObject as the current driver, so the registration flow begins
        // blank.
        MyOthersObject._Current = new JSONObject();
        Main3Activity.Mode.REGISTER_TYPE.set();
      }
    });

    view.findViewById(R.id.text_phone_call).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MyTelephon.dial("+996 000 000 000");
      }
    });

    return view;
  }

  /**
   * Both the driver count and the "maybe" sum show the array length, which also counts entries
   * that refreshDrivers skips for lacking a phone.
   */
  private void refreshTexts() {
    _TextName.setText(MyConfig.getDriverName());
    _TextPhone.setText(MyConfig.getPhone());
    _TextNumberDrivers.setText("" + MyOthersObject._Objects.length());
    _TextSumMayBe.setText("" + MyOthersObject._Objects.length());
    _TextCondition.setText("");
  }

  /**
   * Rebuilds the list from scratch: it removes the old rows, adds a header, and then adds one row
   * per array entry that is a JSON object with a non-empty "phone". The agent's shares of all rows
   * are added up into the total shown in _TextSumToHand.
   */
  private void refreshDrivers(boolean pAuto) {
    _LinearDrivers.removeAllViews();
    View vViewHeader = _Inflater.inflate(R.layout.item_list_driver_header, _LinearDrivers, false);
    _LinearDrivers.addView(vViewHeader);
    BigDecimal vSumToHand = BigDecimal.ZERO;
    if (MyOthersObject._Objects != null) {
      for (int i = 0; i < MyOthersObject._Objects.length(); i++) {
        JSONObject vObj = MyOthersObject._Objects.optJSONObject(i);
        if (vObj != null) {
          String vPhoneOrder = vObj.optString("phone");
          if (TextUtils.isEmpty(vPhoneOrder)) continue;

          int vCountOrders = vObj.optInt("count_orders");
          // Worked example: driver_commission 123.456 becomes a total of 123.46; the agent's tenth
          // is 12.346, rounded to 12.35; the remaining share is 123.46 − 12.35 = 111.11. A missing
          // key yields 0.00 for all three values.
          BigDecimal vCommissionTotal = new BigDecimal(vObj.optDouble("driver_commission", 0.f));
          vCommissionTotal = vCommissionTotal.setScale(2, RoundingMode.HALF_UP);
          BigDecimal vCommissionForAgent = vCommissionTotal.divide(new BigDecimal(10));
          vCommissionForAgent = vCommissionForAgent.setScale(2, RoundingMode.HALF_UP);
          BigDecimal vCommissionMine = vCommissionTotal.subtract(vCommissionForAgent);
          vCommissionMine = vCommissionMine.setScale(2, RoundingMode.HALF_UP);
          // The total adds the already rounded agent shares, so it matches the sum of the
          // displayed row values.
          vSumToHand = vSumToHand.add(vCommissionForAgent);

          View v = _Inflater.inflate(R.layout.item_list_driver, _LinearDrivers, false);
          String vPhoneAgent = MyTelephon.clearNumbers(MyConfig.getPhone());

          // A row counts as the agent's own when its "agent" equals the agent's phone as returned
          // by MyTelephon.clearNumbers, or when "agent" is missing, because the default is that
          // same phone.
          boolean vIsAgent =  vObj.optString("agent", vPhoneAgent).equals(vPhoneAgent);
          if(vIsAgent) {
            ((TextView) v.findViewById(R.id.text_item_name)).setText(MyOthersObject.Parser.getName(vObj));
            ((TextView) v.findViewById(R.id.text_item_count)).setText("" + vCountOrders);
            ((TextView) v.findViewById(R.id.text_item_percent)).setText("" + vCommissionMine); // Мои комиссионые
            ((TextView) v.findViewById(R.id.text_item_summ)).setText("" + vCommissionForAgent); // для агента

          } else {
            // Rows of another agent show the driver phone and that agent's phone instead of a
            // parsed name.
            String vText = "Я, " + vObj.optString("phone") + "\nагент: " + vObj.optString("agent","");
            ((TextView) v.findViewById(R.id.text_item_name)).setText(vText);
            ((TextView) v.findViewById(R.id.text_item_count)).setText("" + vCountOrders);
            ((TextView) v.findViewById(R.id.text_item_percent)).setText("" + vCommissionMine); // Мои комиссионые
            ((TextView) v.findViewById(R.id.text_item_summ)).setText("" + vCommissionForAgent); // для агента
            // This tag makes the long-press menu offer only the option to call this agent; own
            // rows leave it null.
            v.setTag(R.id.KEY_AGENT_PHONE, vObj.optString("agent",""));
          }
          _LinearDrivers.addView(v);
          // The JSON object is stored as the row's tag before checkStatus runs, because
          // checkStatus and both row listeners read it back from there.
          v.setTag(vObj);
          v.setOnClickListener(_OnClick);
          v.setOnLongClickListener(_OnLongClick);
          // A missing status gives -1. Status 3 asks the server for the live state; 0, 1 and 2 get
          // a colour and a label. Any other value only makes the layout's existing text bold.
          int vStatus = vObj.optInt("status", -1);
          TextView vTextStatus =  v.findViewById(R.id.text_item_status);
          if(vStatus == 3) {
            checkStatus(v);
          } else {
            vTextStatus.setTypeface(null, Typeface.BOLD);
            String vStatusText = "";
            switch (vStatus) {
              case 0:
                vTextStatus.setTextColor(_Activity.getResources().getColor(R.color.md_yellow_700));
                vStatusText = "Обработка";
                break;
              case 1:
                vTextStatus.setTextColor(_Activity.getResources().getColor(R.color.md_yellow_900));
                vStatusText = "Рассмотрение";
                break;
              case 2:
                vTextStatus.setTextColor(_Activity.getResources().getColor(R.color.md_green_800));
                vStatusText = "Одобрено";
                break;
            }

            if (!TextUtils.isEmpty(vStatusText))
              vTextStatus.setText(vStatusText);
          }
        }
      }
    }
    // The leading space is part of the text; rows of 12.35 and 0.50 display as " 12.85".
    _TextSumToHand.setText(" " + vSumToHand);
  }

  /**
   * Index 0 is call and index 1 is delete, matching the switch in _OnLongClick; the agent menu has
   * only index 0.
   */
  private static String[] _MenuItems = new String[]{"Позвонить водителю", "Удалить водителя"};
  private static String[] _MenuItemsAgent = new String[]{"Позвонить агенту"};

  /**
   * Requests get_agent_drivers for this agent's phone. An empty response is ignored, and JSON
   * errors are only printed.
   */
  private void refreshDriversFromServer() {
    ServerTask vST = ServerTask.start(_Activity, "Получаю данные...",
            MyHTTPClient.Cmd.create(MyHTTPClient.Action.get_agent_drivers)
                    .setParams(MyHTTPParams.create()
                            .put(MyHTTPParams.Var.agent, MyConfig.getPhone())));
    vST._OperationDone = new ServerTask.OperationDoneInterface() {
      @Override
      public void onSuccess(String pResponse) {
        if(TextUtils.isEmpty(pResponse)) return;

        try {
          JSONObject vReply = new JSONObject(pResponse);
          JSONArray vArray = vReply.optJSONArray("agents");
          long vID = System.currentTimeMillis();
          // An absent or empty "agents" array leaves the shared array unchanged, adds one entry
          // through MyOthersObject.addOne and opens OtherRegisterActivity.
          if(vArray == null || vArray.length() == 0) {
            MyOthersObject.addOne(MyOthersObject.METHOD_IMAGE_LICENSE_AND_TECH_PASSP, null);
            Intent vIntent = new Intent(_Activity, OtherRegisterActivity.class);
            _Activity.startActivity(vIntent);
          } else {
            for (int i = 0; i < vArray.length(); i++) {
              JSONObject vObj = vArray.getJSONObject(i);
              MyJSONUtils.normalizeAll(vObj);
              JSONObject vWork = new JSONObject();
              // vID starts at the current time in ms and grows before each use, so fallback ids in
              // one reply differ: a time of 1000 gives 1001, 1002, and so on.
              vID++;
              vWork.put("id", vObj.optString("id", ""+vID));
              // A missing "method" reads as 0, so such entries are marked registered whenever 0 is
              // below METHOD_SMS.
              if(vObj.optInt("method", 0) < MyOthersObject.METHOD_SMS)
                vWork.put(MyOthersObject.REGISTERED, true);
              vWork.put(MyOthersObject.STATUS_TIME, vID);
              vObj.put("work", vWork);
            }
            MyOthersObject._Objects = vArray;
            MyOthersObject.save();
            // The array is saved before drawing, so a later restore() sees the same list.
            refreshDrivers(false);
            refreshTexts();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String pMessage) {

      }
    };
  }

  private View.OnClickListener _OnClick = new View.OnClickListener() {
    @Override
    public void onClick(View pView) {
      // The current driver is set before branching, so both following screens see the row that was
      // tapped. SMS-method drivers whose phone differs from the agent's get only a toast; an
      // SMS-method entry with the agent's own phone opens the REGISTER_TYPE mode; all other
      // entries open OtherRegisterActivity.
      JSONObject vObj = (JSONObject) pView.getTag();
      MyOthersObject._Current = vObj;
      if(MyOthersObject._Current.optInt("method") == MyOthersObject.METHOD_SMS &&
          !vObj.optString("phone").equals(MyTelephon.clearNumbers(MyConfig.getPhone()))) {
        Toast.makeText(_Activity, "Ожидайте регистрации водителя", Toast.LENGTH_SHORT).show();
      } else if(MyOthersObject._Current.optInt("method") == MyOthersObject.METHOD_SMS) {
        MyEvent.postEvent(MyEvent.SET_MAIN_MODE,Main3Activity.Mode.REGISTER_TYPE);
      } else {
        Intent vIntent = new Intent(_Activity, OtherRegisterActivity.class);
        _Activity.startActivity(vIntent);
      }
    }
  };


  private View.OnLongClickListener _OnLongClick = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(final View pView) {
      final JSONObject vObj = (JSONObject) pView.getTag();
      // Null for the agent's own rows, which counts as empty and selects the full two-item menu.
      final String vAgentPhone = (String) pView.getTag(R.id.KEY_AGENT_PHONE);
      final String vPhone = vObj.optString("phone");
      new AlertDialog.Builder(_Activity)
              .setItems(TextUtils.isEmpty(vAgentPhone)? _MenuItems : _MenuItemsAgent,
                      new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int pNum) {
              switch (pNum) {
                // Dials the other agent for their rows, otherwise the driver.
                case 0: MyTelephon.dial(MyTelephon.normalizePhone(TextUtils.isEmpty(vAgentPhone) ? vPhone : vAgentPhone)); break;
                case 1:
                  new AlertDialog.Builder(_Activity)
                          .setTitle("Удалить водителя ? ")
                          .setMessage(MyOthersObject.Parser.getName(vObj))
                          .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface pDialog, int pNum) {
                              // Entries with a phone are deleted on the server first, and the
                              // local copy is removed only in onSuccess; entries without a phone
                              // are removed only locally.
                              if(!TextUtils.isEmpty(vPhone)) {
                                ServerTask vST = ServerTask.start(_Activity, "Удаляю...",
                                        MyHTTPClient.Cmd.create(MyHTTPClient.Action.del_agent_driver)
                                                .setParams(MyHTTPParams.create()
                                                        .put(MyHTTPParams.Var.agent, MyConfig.getPhone())
                                                        .put(MyHTTPParams.Var.tel, vPhone)));
                                vST._OperationDone = new ServerTask.OperationDoneInterface() {
                                  @Override
                                  public void onSuccess(String pResponse) {
                                    MyOthersObject.delete(vObj);
                                    refreshDrivers(false);
                                  }
                                  @Override
                                  public void onError(String pMessage) { }
                                };
                              } else {
                                MyOthersObject.delete(vObj);
                                refreshDrivers(false);
                              }
                            }
                          })
                          .setNegativeButton("Отмена", null)
                          .show();
                  break;
              }
            }
          })
          .show();
      // Returning true consumes the long press, so the click listener does not also fire.
      return true;
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    // Brings back the refresh button that a previous tap hid.
    _ButtonRefresh.setVisibility(View.VISIBLE);
    _Active = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    _Active = false;
  }

  /**
   * Loads the live status for one row by its phone and writes it into that row's status text.
   */
  private void checkStatus(final View pViewItem) {
    final JSONObject vObj = (JSONObject) pViewItem.getTag();
    ServerTask vST = ServerTask.startSilentDialog(_Activity, "Получаю статус",
            MyHTTPClient.Cmd.create(MyHTTPClient.Action.status)
              .setParams(MyHTTPParams.create().put(MyHTTPParams.Var.tel, vObj.optString("phone"))));

    vST._OperationDone = new ServerTask.OperationDoneInterface() {
      @Override
      public void onSuccess(String pResponse) {
        if(TextUtils.isEmpty(pResponse)) {
          Toast.makeText(_Activity, "Ошибка получения статуса", Toast.LENGTH_LONG).show();
        } else {
          try {
            JSONObject vObj = new JSONObject(pResponse);
            // getString throws when "status" is missing; the catch below then shows the error
            // message in a toast.
            String vStatus = vObj.getString("status");
            String vMessage = vObj.optString("message");
            String vCongratulation = vObj.optString("congratulation");
            TextView vTextStatus =  pViewItem.findViewById(R.id.text_item_status);
            vTextStatus.setTypeface(null, Typeface.BOLD);
            String vStatusText = "";
            switch (vStatus) {
              case "0":
                // Only the "0" case also tints the whole row background.
                pViewItem.setBackgroundColor(0x44FFF590);
                vTextStatus.setTextColor(_Activity.getResources().getColor(R.color.md_yellow_700));
                vStatusText = "Обработка";
                break;
              case "1":
                vTextStatus.setTextColor(_Activity.getResources().getColor(R.color.md_yellow_900));
                vStatusText = "Рассмотрение";
                break;
              case "2":
                vTextStatus.setTextColor(_Activity.getResources().getColor(R.color.md_green_700));
                vStatusText = "Поздравляем !";
                break;
              case "3":
                vTextStatus.setTextColor(_Activity.getResources().getColor(R.color.md_red_800));
                vStatusText = "Отклонено";
                break;
            }

            // A congratulation replaces the whole label; otherwise a message is appended after a
            // blank line, for example "1" with message "X" gives "Рассмотрение\n\nX".
            if(TextUtils.isEmpty(vCongratulation)) {
              if(!TextUtils.isEmpty(vMessage))
                vStatusText += "\n\n"+vMessage;
            } else
              vStatusText = vCongratulation;

            vTextStatus.setText(vStatusText);
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_Activity, "Ошибка получения статуса : " + e.getMessage(), Toast.LENGTH_LONG).show();
          }
        }
      }

      @Override
      public void onError(String pMessage) {

      }
    };
  }
}
