/*
 * Binds Action items to rows that show the end date, number and description, plus an optional
 * picture decoded from base64 text. An action whose date_action is empty counts as not yet joined
 * and shows an accept button. After the user confirms, a take_action request with the action id
 * and the configured phone runs through ServerTask. On success the item gets today's date as
 * date_action and the list is redrawn, so the same row then shows the joined date instead of the
 * button.
 */
package kg.yandex.taxiregistration.lib.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.model.Action;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.utils.MyDate;
import kg.yandex.taxiregistration.lib.utils.MyImage;

public class ActionsAdapter extends ArrayAdapter<Action> {
    /**
     * Used for the layout inflater, for posting to the UI thread and for the dialogs.
     */
    private final Activity _Activity;

    public ActionsAdapter(Activity pContext, int resource, List<Action> objects) {
        super(pContext, resource, objects);
        _Activity = pContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may still show another item, so each view's content and visibility are
        // set again below.
        if (convertView == null) {
            convertView = _Activity.getLayoutInflater().inflate(R.layout.adapter_item_actions, null);
        }
        final Action vItem = getItem(position);

        TextView vActionDate = convertView.findViewById(R.id.text_action_date);
        TextView vActionName = convertView.findViewById(R.id.text_action_name);
        TextView vActionDesc = convertView.findViewById(R.id.text_action_description);
        final TextView vActionAcceptedDate = convertView.findViewById(R.id.text_action_accepted_date);
        final ImageView vImg1 = convertView.findViewById(R.id.img_1);

        // The tag marks the item the row now shows, so a late decode for an earlier item is dropped.
        vImg1.setTag(vItem);
        if (!TextUtils.isEmpty(vItem.img)) {
            vImg1.setVisibility(View.VISIBLE);
            // A reused row drops the previous item's picture until this one is decoded.
            vImg1.setImageBitmap(null);
            // Decoding happens off the UI thread and the bitmap is set on it only if the row still
            // shows this item. A decode error is printed and the image is left unchanged.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap vBitMap = MyImage.toBitMapFromBase64(100, 150, vItem.img);
                        _Activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (vImg1.getTag() == vItem) vImg1.setImageBitmap(vBitMap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without a picture the image view is emptied and hidden, so a reused row shows
            // nothing left over from an earlier item.
            vImg1.setImageBitmap(null);
            vImg1.setVisibility(View.GONE);
        }

        final Button vButtonAccept = convertView.findViewById(R.id.button_accept);

        // The Russian labels read valid until, Action No. and, further down, You take part since.
        vActionDate.setText("действует до " + vItem.date_end);
        vActionName.setText("Акция №" + vItem.number);
        vActionDesc.setText(vItem.desc);

        // Whether the action is joined is judged only by date_action: empty means the button is
        // shown.
        if (TextUtils.isEmpty(vItem.date_action)) {
            vActionAcceptedDate.setVisibility(View.GONE);
            vButtonAccept.setVisibility(View.VISIBLE);
            // The listener is set on every bind, replacing the one from the row's previous item,
            // so it always acts on vItem.
            vButtonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(_Activity).setMessage("Принять участие в акции №" + vItem.number + " ? ").setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button stays disabled while the request runs and is enabled
                            // again on success or error, so a second tap cannot start a second
                            // request.
                            vButtonAccept.setEnabled(false);
                            // The result callback is attached to the task object that start
                            // returns.
                            ServerTask.start(_Activity, "Активирую...", MyHTTPClient.Cmd.create(MyHTTPClient.Action.take_action).setParams(MyHTTPParams.create().put(MyHTTPParams.Var.action, vItem.id).put(MyHTTPParams.Var.tel, MyConfig.getPhone())))._OperationDone = new ServerTask.OperationDoneInterface() {
                                @Override
                                public void onSuccess(String pResult) {
                                    // The date is set locally in MyDate._DATE_FORMAT, not read
                                    // back from the server; notifyDataSetChanged rebinds the rows,
                                    // so this row then takes the joined branch below.
                                    vItem.date_action = MyDate._DATE_FORMAT.format(new Date());
                                    notifyDataSetChanged();
                                    vButtonAccept.setEnabled(true);
                                }

                                @Override
                                public void onError(String pError) {
                                    vButtonAccept.setEnabled(true);
                                }
                            };
                        }
                    }).setNegativeButton("Нет", null).show();
                }
            });
        } else {
            vActionAcceptedDate.setVisibility(View.VISIBLE);
            vActionAcceptedDate.setText("Вы участвуете с " + vItem.date_action);
            vActionAcceptedDate.getPaint().setUnderlineText(true);
            vButtonAccept.setVisibility(View.GONE);
        }

        return convertView;
    }
}
