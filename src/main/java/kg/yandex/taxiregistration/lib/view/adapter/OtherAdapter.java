/*
 * Turns each driver record, a JSONObject, into a single text row, with a background tint that
 * depends on registration state. The text is built in a StringBuilder in a fixed order: a status
 * or message part for registered records, a pending-send line for the rest, then phone and names
 * or a new-driver prompt, and finally the order count. Missing keys fall back to the opt*
 * defaults, so absent fields simply leave their lines out.
 */
package kg.yandex.taxiregistration.lib.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.utils.MyDate;

import org.json.JSONObject;

public class OtherAdapter extends ArrayAdapter<JSONObject> {
    private final Activity _Activity;

    public OtherAdapter(Activity activity,int resource, List<JSONObject> jsonObjects){
        super(activity,resource,jsonObjects);
        _Activity   = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = _Activity.getLayoutInflater().inflate(R.layout.adapter_item_other,null);
        }
        JSONObject item = getItem(position);

        TextView text = convertView.findViewById(R.id.text_phone);
        StringBuilder sb = new StringBuilder();

        boolean ok = false;
        // optString returns "" for a missing key, so the isEmpty check also covers a record with
        // no status.
        String status = item.optString("status");
        String statusName = "Ожидайте...";
        String statusValue = "";
        if(!TextUtils.isEmpty(status)){
            // Codes "0" to "3" each pick a label pair. Any other non-empty value gives a generic
            // label with an empty value.
            switch (status) {
                case "0":
                    statusValue = "Обработка";
                    break;
                case "1":
                    statusValue = "Рассмотрение";
                    break;
                case "2":
                    statusName = "Одобрено !";
                    statusValue = "Поздравляем !";
                    break;
                case "3":
                    statusName = "Статус регистрации";
                    statusValue = "Отклонено";
                    break;
                default:
                    statusName = "Ваш статус";
                    statusValue = "";
                    break;
            }
        }
        // Null when the record has no "work" object. That takes the transparent branch and leaves
        // ok false.
        JSONObject workJson = item.optJSONObject("work");
        if(workJson != null){
            boolean registered = workJson.optBoolean(MyOthersObject.REGISTERED);
            if(registered) {
                // The alpha of 0x88 makes the green tint about half opaque. The red tint for
                // unregistered rows below uses the same alpha.
                convertView.setBackgroundColor(0x88DDFFDD);
                ok = true;
                // Text is chosen by priority: a final message first, else the raw message only
                // when there is no status, else the status pair. For example, status "2" with no
                // final message adds the two approved labels on separate lines.
                String finalMessage = workJson.optString(MyOthersObject.FINAL_MESSAGE);
                if (!TextUtils.isEmpty(finalMessage)) {
                    sb.append(finalMessage+"\n");
                } else if(TextUtils.isEmpty(status)){
                    String message = workJson.optString(MyOthersObject.MESSAGE);
                    if(!TextUtils.isEmpty(message))
                        sb.append(message+"\n");
                }
                else{
                    sb.append(statusName + "\n"+statusValue+"\n");
                }
                // optLong gives 0 when the key is missing, so no date line is added. A positive
                // value is read as epoch milliseconds.
                long statusTime = workJson.optLong(MyOthersObject.STATUS_TIME);
                if(statusTime > 0) {
                    sb.append(MyDate._DATE_TIME_FORMAT.format(new Date(statusTime))+"\n");
                }
            }
            else{
                convertView.setBackgroundColor(0x88FFDDDD);
            }
        }
        else{
            // a recycled row loses the colour of the record it showed before
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        // ok becomes true only for registered work, so unregistered records and records without
        // work both start with the pending-send line.
        if(!ok){
            sb.append("Данные требуют отправки\n");
        }

        // Without a phone, the surname and name are skipped, and a prompt to register a new driver
        // is shown instead.
        String phone = item.optString("phone");
        if(!TextUtils.isEmpty(phone)) {
            sb.append(phone);
            String fn = item.optString("family");
            if(!TextUtils.isEmpty(fn)){
                sb.append("\n"+fn);
            }
            String nm = item.optString("name");
            if(!TextUtils.isEmpty(nm)){
                sb.append("\n"+nm);
            }
        }
        else{
            sb.append("Новый водитель\n(Нажмите для регистрации)");
        }
        // optInt yields 0 when the key is missing, which hides the count line.
        int count = item.optInt("count_orders");
        if(count > 0){
            sb.append("\n Количество заказов "+count);
        }
        text.setText(sb.toString());

        return convertView;
    }
}
