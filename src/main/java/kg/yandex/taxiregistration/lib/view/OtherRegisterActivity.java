/*
 * Runs the screen for registering another driver, using the shared static state in MyOthersObject.
 * refreshContainer shows one of three layouts: a result fragment once registered, a single license
 * step fragment, or a three-page ViewPager of step fragments. One action button then moves to the
 * next page, submits the data once the completion percent reaches 100, or asks the server for the
 * registration status. Percent updates arrive over the MyEvent bus while the screen is resumed and
 * update the button. Photos returned to onActivityResult are normalized, cropped in a dialog and
 * saved under a name built from the request code.
 */
package kg.yandex.taxiregistration.lib.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.model.MyRegistrationObject;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.utils.MyFile;
import kg.yandex.taxiregistration.lib.utils.MyFireBase;
import kg.yandex.taxiregistration.lib.utils.MyImage;
import kg.yandex.taxiregistration.lib.utils.MyPermissions;
import kg.yandex.taxiregistration.lib.view.dialogs.CropperDialog;
import kg.yandex.taxiregistration.lib.view.dialogs.MyPhotoDialog;
import kg.yandex.taxiregistration.lib.view.fragments.IntroFragment;
import kg.yandex.taxiregistration.lib.view.fragments.RegisteredFragment;
import kg.yandex.taxiregistration.lib.view.fragments.Step1Fragment;
import kg.yandex.taxiregistration.lib.view.fragments.Step2Fragment;
import kg.yandex.taxiregistration.lib.view.fragments.Step3Fragment;
import kg.yandex.taxiregistration.lib.view.fragments.StepLicenseFragment;

import org.json.JSONObject;

public class OtherRegisterActivity extends AppCompatActivity {
    private static final String TAG = OtherRegisterActivity.class.getCanonicalName();
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points at this instance.
     */
    public static OtherRegisterActivity _Instance;
    /**
     * Completion percent last read from MyOthersObject.getPercent() on REFRESH_PERCENT. It starts
     * at 0, and at 100 or more the action button submits instead of moving to the next page.
     */
    private int _Percent;
    private LinearLayout _ContentContainer;
    /**
     * Rebuilt by refreshContainer only for the all-data method (or method 0); refreshButton reads
     * its current page only in that same branch.
     */
    private ViewPager _ViewPager;
    private Button _Button;
    private Button _ButtonChange;
    /**
     * The adapter that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter _PagerAdapter;
    /**
     * Same object as this, kept as a Context so the anonymous callbacks below can build dialogs
     * and toasts.
     */
    private Context _Activity;

    /**
     * Shared by both buttons and dispatched by view id: the change button reopens editing, and the
     * action button checks status, submits or moves to the next page depending on the registered
     * flag and _Percent.
     */
    private View.OnClickListener _ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_change) {
                // Clearing the flag and both messages makes refreshContainer and refreshButton
                // take their not-registered branches, so the editing steps come back.
                MyOthersObject.setRegistered(false);
                MyOthersObject.setFinalMessage("");
                MyOthersObject.setMessage("");
                refreshContainer();
            } else if (v.getId() == R.id.button_action) {
                if (MyOthersObject.isRegistered()) {
                    // Status request keyed by the stored phone number; the reply is handled in
                    // onSuccess below.
                    ServerTask.start(_Activity, "Получаем информацию...",
                            MyHTTPClient.Cmd.create(MyHTTPClient.Action.status).setParams(MyHTTPParams.create().put(MyHTTPParams.Var.tel, MyOthersObject.getPhone())))
                            ._OperationDone = new ServerTask.OperationDoneInterface() {
                        @Override
                        public void onSuccess(final String response) {

                            // An empty reply only shows a toast, and no stored state changes.
                            if(TextUtils.isEmpty(response)){
                                Toast.makeText(_Activity, "Ошибка получения статуса", Toast.LENGTH_LONG).show();
                            }else {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString throws when "status" is absent, which lands in the
                                    // catch below; optString gives an empty string for a missing
                                    // message or congratulation.
                                    String s = jsonObject.getString("status");
                                    String message = jsonObject.optString("message");
                                    String congratulation = jsonObject.optString("congratulation");
                                    String st = "";
                                    String title = "Ожидайте...";

                                    // Codes "0" and "1" keep the waiting title and set only the
                                    // status line. "2" and "3" set their own title and line, and
                                    // any other code gets a generic title with an empty line.
                                    switch (s) {
                                        case "0": {
                                            st = "Обработка";
                                            break;
                                        }
                                        case "1": {
                                            st = "Рассмотрение";
                                            break;

                                        }
                                        case "2": {
                                            title = "Одобрено !";
                                            st = "Поздравляем !";
                                            break;
                                        }
                                        case "3": {
                                            title = "Статус регистрации";
                                            st = "Отклонено";
                                            break;

                                        }
                                        default:
                                            title = "Ваш статус";
                                            st = "";
                                            break;

                                    }


                                    // A server congratulation wins. Without one, the status line
                                    // is used, with the message appended after a blank line when
                                    // present; for example, code "1" with message "m" gives the
                                    // code-1 line + "\n\n" + "m".
                                    if (TextUtils.isEmpty(congratulation)) {
                                        if (!TextUtils.isEmpty(message)) {
                                            congratulation = st + "\n\n" + message;
                                        } else {
                                            congratulation = st;
                                        }

                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(_Activity);
                                    builder.setTitle(title)
                                            .setMessage(congratulation)
                                            .setPositiveButton("OK", null);

                                    // Only an approved status ("2") adds a button that opens the
                                    // store page for ru.yandex.taximeter. The market: URI is tried
                                    // first, and the web URL is used when no app handles it.
                                    if (s.equals("2")) {
                                        builder.setNeutralButton("Установить\n<Яндекс Таксометр>"
                                                , new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "ru.yandex.taximeter")));
                                                        } catch (ActivityNotFoundException anfe) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "ru.yandex.taximeter")));
                                                        }

                                                    }
                                                });
                                    }

                                    // Statuses "2" and "3" are treated as final and stored as the
                                    // final message. Other statuses store an interim message and
                                    // clear any final one, so the two messages are not both set
                                    // after a status check.
                                    if (s.equals("2") || s.equals("3")) {
                                        MyOthersObject.setFinalMessage(title + "\n" + congratulation);
                                    } else {
                                        MyOthersObject.setMessage(title + "\n" + congratulation);
                                        MyOthersObject.setFinalMessage("");
                                    }

                                    // Status and messages are saved before the dialog is shown and
                                    // before REFRESH_MESSAGE is posted, so listeners reading
                                    // MyOthersObject see the new values.
                                    MyOthersObject.setStatus(s);
                                    MyOthersObject.save();
                                    builder.show();
                                    MyEvent.postEvent(MyEvent.REFRESH_MESSAGE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(_Activity, "Ошибка получения статуса : " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }
                    };
                }else{
                    // Submission is allowed only at a full percent; below it the button just saves
                    // and moves to the next page.
                    if (_Percent >= 100) {
                        MyFireBase.INSTANCE.action(MyFireBase.AnaliticAction.add_taxi_driver_start,MyOthersObject.getMethodName());
                        // The receiver is registered before the request starts, so a RESPONSE_CODE
                        // posted during the request is seen. The code is delivered before the
                        // reply, whose callbacks unregister it.
                        MyEvent.registerReceiver(_EventError, MyEvent.RESPONSE_CODE);
                        // Saved before sending, so the stored entry matches the body built from
                        // getObjectString().
                        MyOthersObject.save();
                        ServerTask.startSilentDialog(_Activity, "Отправка данных", MyHTTPClient.Cmd.create(MyHTTPClient.Action.reg).setBody(MyOthersObject.getObjectString()))
                                ._OperationDone = new ServerTask.OperationDoneInterface() {
                            @Override
                            public void onSuccess(String response) {
                                MyEvent.unregisterReceiver(_EventError);
                                // On success the entry is marked registered, and the
                                // non-cancelable dialog closes the screen when OK is pressed.
                                MyOthersObject.setRegistered(true);
                                new AlertDialog.Builder(_Activity)
                                        .setTitle("Данные приняты !")
                                        .setMessage("Благодорим Вас за регистрацию нового водителя .Ожидайте примерно около 3 ч . мы внесем ваши данные в систему яндекс такси, после чего вам придет смс")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).setCancelable(false).show();
                                // Sticky event asking the main screen to switch to drivers mode.
                                MyEvent.postEventSticky(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.DRIVERS);
                                // The first-driver analytics event fires at most once. It needs at
                                // most two stored entries and a true is_first_register1 flag, and
                                // the flag is then set to "false".
                                if (MyOthersObject._Objects.length() <= 2 && MyVar.is_first_register1.isTrue()) {
                                    MyFireBase.INSTANCE.action(MyFireBase.AnaliticAction.add_taxi_driver_first, MyOthersObject.getMethodName());
                                    MyVar.is_first_register1.set("false");
                                    Log.d(TAG, "taxi driver first register");
                                }
                                MyFireBase.INSTANCE.action(MyFireBase.AnaliticAction.add_taxi_driver_added, MyOthersObject.getMethodName());
                            }

                            @Override
                            public void onError(final String error) {
                                // Errors also unregister the response-code receiver, then show the
                                // error text in a non-cancelable dialog that closes the screen.
                                MyEvent.unregisterReceiver(_EventError);

                                new AlertDialog.Builder(_Activity)
                                        .setTitle("Результат исполнения")
                                        .setMessage(error)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).setCancelable(false).show();
                            }
                        };

                    } else {
                        MyOthersObject.save();
                        // The next page wraps around after the last one: from page 2, i becomes 3,
                        // which is above 2, so it resets to 0.
                        int i = _ViewPager.getCurrentItem() + 1;

                        if (i > 2) {
                            i = 0;
                        }
                        _ViewPager.setCurrentItem(i);
                    }
                }
            }
        }
    };
    /**
     * Listens for server response codes only while a registration request is in flight, between
     * the register call before the request and the unregister in its callbacks.
     */
    private EventReceiver<String> _EventError = new EventReceiver<String>() {
        @Override
        public void onEvent(String event, String o) {
            if (event.equals(MyEvent.RESPONSE_CODE)) {
                // On code "103", the current entry is deleted. Other codes are ignored; the
                // reply's callbacks unregister the receiver.
                if (o.equals("103")) {
                    MyEvent.unregisterReceiver(this);
                    // Removes the entry currently being edited from the stored list of other
                    // drivers.
                    MyOthersObject.delete(MyOthersObject._Current);
                }
            }
        }
    };
    /**
     * Registered in onResume and removed in onPause, so percent updates reach the button only
     * while the screen is in front.
     */
    EventReceiver<?> _Event = new EventReceiver<Object>() {

        @Override
        public void onEvent(String event, Object o) {
            if (event.equals(MyEvent.REFRESH_PERCENT)) {
                // The percent is pulled fresh from the model rather than taken from the event
                // payload, then passed to the fragments as a sticky event.
                _Percent = MyOthersObject.getPercent();
                refreshButton();
                MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT_ON_FRAGMENTS, _Percent);
                Log.d(TAG, "received refresh percent : " + _Percent);

            }
        }
    };

    /**
     * Rebuilds the content area from MyOthersObject: the registered flag is checked first, then
     * the entry method. A method that matches no branch leaves the container as it is, but the
     * button is still refreshed at the end.
     */
    private void refreshContainer() {


        if (MyOthersObject.isRegistered()) {
            // Each single-fragment layout clears the container and adds a fresh FrameLayout with
            // VIEW_ID as the host, so the replace transaction tagged "fragment" has a target.
            _ContentContainer.removeAllViews();
            FrameLayout view = new FrameLayout(_Activity);
            view.setId(R.id.VIEW_ID);
            _ContentContainer.addView(view);
            Fragment fragment = new RegisteredFragment();
            Bundle args = new Bundle();
            // Every fragment this screen creates gets "other" = true in its arguments.
            args.putBoolean("other", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.VIEW_ID, fragment, "fragment").commit();
        } else {

            if (MyOthersObject.getMethod() == MyOthersObject.METHOD_IMAGE_LICENSE_AND_TECH_PASSP) {
                _ContentContainer.removeAllViews();
                FrameLayout view = new FrameLayout(_Activity);
                view.setId(R.id.VIEW_ID);
                _ContentContainer.addView(view);
                Fragment fragment = new StepLicenseFragment();
                Bundle args = new Bundle();
                args.putBoolean("other", true);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.VIEW_ID, fragment, "fragment").commit();
            } else if (MyOthersObject.getMethod() == MyOthersObject.METHOD_ALL_DATA || MyOthersObject.getMethod() == 0) {
                // Any earlier single fragment tagged "fragment" is removed first, so it does not
                // stay attached once its host view is gone.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
                _ContentContainer.removeAllViews();
                // A new ViewPager and adapter are created on each rebuild; the old views were
                // removed just above.
                _ViewPager = new ViewPager(_Activity);
                _ViewPager.setId(R.id.view_pager);
                // Create the adapter that will return a fragment for each of the three
                // primary sections of the activity.
                _PagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                // Set up the ViewPager with the sections adapter.
                _ViewPager.setAdapter(_PagerAdapter);
                _ViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        refreshButton();

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                _ContentContainer.addView(_ViewPager);

                // run through the pages while hidden, then return to the first one
                _ViewPager.setCurrentItem(0);
                _ViewPager.setVisibility(View.INVISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ViewPager clamps 3 to the last page (2), so this scrolls through the
                        // pages while hidden. After another 50 ms it returns to page 0 and shows
                        // the pager.
                        _ViewPager.setCurrentItem(3);
                        final Handler handler3 = new Handler();
                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                _ViewPager.setCurrentItem(0);
                                _ViewPager.setVisibility(View.VISIBLE);
                            }
                        }, 50);
                    }
                }, 50);

            }
        }

        //чтобы кнопка изменилась
        refreshButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_other);



        _Activity = this;
        _Instance = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setLogo(R.mipmap.logo_y_t_a);
        setTitle("Яндекс такси №1");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }



        _Button = findViewById(R.id.button_action);
        _ButtonChange = findViewById(R.id.button_change);
        // Both buttons share one listener, which tells them apart by view id.
        _ButtonChange.setOnClickListener(_ClickListener);
        _Button.setOnClickListener(_ClickListener);

        MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
        MyEvent.postEventSticky(MyEvent.START_TEXT, "Регистрация нового водителя для Яндекс такси");

        _ContentContainer = findViewById(R.id.content_container);
        refreshContainer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the permission request code of this app triggers a re-check through
        // MyPermissions.checkGranted.
        if (requestCode == MyPermissions.REQUEST_PERMISSIONS) {
            check();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void check() {
        MyPermissions.checkGranted(this);

    }


    private void refreshButton() {

        // The change button is hidden by default and shown only once the entry is registered.
        _ButtonChange.setVisibility(View.GONE);
        if (MyOthersObject.isRegistered()) {
            _Button.setText("Проверить статус");
            _Button.setTextSize(14f);
            _ButtonChange.setVisibility(View.VISIBLE);
        } else {


            if (MyOthersObject.getMethod() == MyOthersObject.METHOD_IMAGE_LICENSE_AND_TECH_PASSP) {

                // In the license-photo method the action button stays hidden until the percent
                // reaches 100, since there are no pages to move through.
                if (_Percent < 100) {
                    _Button.setVisibility(View.GONE);
                } else {
                    _Button.setVisibility(View.VISIBLE);
                    _Button.setText("Отправить данные\nв Яндекс");
                    _Button.setTextSize(16f);
                }
            } else if (MyOthersObject.getMethod() == MyOthersObject.METHOD_ALL_DATA || MyOthersObject.getMethod() == 0) {

                if (_Percent < 100) {
                    // Below 100 percent the label follows the current page; pages 0 to 2 all show
                    // the same next-page label.
                    switch (_ViewPager.getCurrentItem()) {
                        case -1: {

                            _Button.setText("Заполнить");
                            _Button.setTextSize(20f);


                            break;

                        }
                        case 0: {

                            _Button.setText("Далее >");
                            _Button.setTextSize(14f);

                            break;

                        }
                        case 1: {

                            _Button.setText("Далее >");
                            _Button.setTextSize(14f);

                            break;

                        }
                        case 2: {
                            _Button.setText("Далее >");
                            _Button.setTextSize(14f);

                            break;

                        }

                    }
                } else {
                    _Button.setText("Отправить данные\nв Яндекс");
                    _Button.setTextSize(16f);
                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the shared main menu; returning true shows it.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // The photo source is read from the static type MyPhotoDialog last set, not from the
            // returned intent.
            boolean isCamera = MyPhotoDialog._PhotoType == MyPhotoDialog.PhotoType.LOCAL;
            //фиксируем источник изображения

            Uri selectedImage = null;

            if (data != null) {
                selectedImage = data.getData();
            }
            //если это камера , получаем имя изображения из вне , так как Uri = null :(
            if (selectedImage == null) {
                //это только для камеры)
                selectedImage = Uri.fromFile(MyFile.getFileImageTemp());
            }

            String vFileTo = null;


            if (requestCode == MyPhotoDialog.PHOTO_DRIVER_LICENSE_CODE) {
                // The file name is the constant's part before its first dot, plus the current
                // entry id and ".jpg"; for example, a base "lic.jpg" and id 4 give "lic4.jpg".
                vFileTo = MyFile.IMAGE_LICENSE_PHOTO.split("\\.")[0] + MyOthersObject.getCurrentId() + ".jpg";
            } else if (requestCode == MyPhotoDialog.PHOTO_DRIVER_PASSPORT_1_CODE) {
                vFileTo = MyFile.IMAGE_PASSPORT_1_PHOTO.split("\\.")[0] + MyOthersObject.getCurrentId() + ".jpg";
            } else if (requestCode == MyPhotoDialog.PHOTO_DRIVER_PASSPORT_2_CODE) {
                vFileTo = MyFile.IMAGE_PASSPORT_2_PHOTO.split("\\.")[0] + MyOthersObject.getCurrentId() + ".jpg";
            } else if (requestCode == MyPhotoDialog.PHOTO_TECH_PASSPORT_CODE) {
                vFileTo = MyFile.IMAGE_TECH_PASSPORT_PHOTO.split("\\.")[0] + MyOthersObject.getCurrentId() + ".jpg";
            }else if (requestCode > MyPhotoDialog.PHOTO_AD) {
                vFileTo = MyFile.IMAGE_TEMP_FILE.split("\\.")[0] + requestCode + ".jpg";
            }

            // Request codes that match none of the cases above are ignored.
            if (vFileTo != null) {

                // A picked image is first copied into the local temp file; for the camera, that
                // file is read directly.
                if (!isCamera) {
                    MyFile.copyFile(selectedImage, MyFile.getFileImageTempLocal());
                }
                // The temp image is loaded at a bounded size (800 by 800 arguments); if decoding
                // fails and returns null, no cropper is shown.
                final Bitmap bitmap = MyImage.getBitmapNormalized(MyFile.getFileImageTempLocal(), 800, 800);
                if (bitmap != null) {
                    CropperDialog.showImageCropperDialog(_Activity, bitmap);
                    final String finalVFileTo = vFileTo;
                    // The cropper reports through a static callback, assigned here and capturing
                    // the target name and request code. The cropped bitmap is written to that
                    // file, then REFRESH_IMG is posted with the request code.
                    CropperDialog._Interface = new CropperDialog.Interface() {
                        @Override
                        public void onBitMap(Bitmap bitmap) {
                            try {
                                MyImage.processDoBitMap(bitmap, MyFile.getFilePhoto(finalVFileTo));
                                MyEvent.postEventSticky(MyEvent.REFRESH_IMG, requestCode);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed write only shows a toast with the exception message;
                                // REFRESH_IMG is not posted.
                                Toast.makeText(_Activity, "Файл не найден\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The percent receiver is active only between onResume and onPause. The other-driver entries
     * this screen edits are saved on every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyOthersObject.save();
        MyEvent.unregisterReceiver(_Event);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // the static reference does not keep a finished screen and its views
        if (_Instance == this) _Instance = null;
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        // The registration object is restored before super.onStart, so its data is loaded before
        // the started callbacks run.
        MyRegistrationObject.restore();

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        MyEvent.registerReceiver(_Event, MyEvent.REFRESH_PERCENT);
    }

    /**
     * Supplies the step pages: positions 0, 1 and 2 map to Step1Fragment, Step2Fragment and
     * Step3Fragment, and each gets "other" = true.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case -1: {
                    fragment = new IntroFragment();
                    break;

                }
                case 0: {
                    fragment = new Step1Fragment();
                    break;

                }
                case 1: {
                    fragment = new Step2Fragment();
                    break;

                }
                case 2: {
                    fragment = new Step3Fragment();
                    break;

                }

            }
            // Arguments are attached for every position the pager requests; with getCount of 3,
            // those are 0 to 2.
            Bundle args = new Bundle();
            args.putBoolean("other", true);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles for the step pages; any other position gets null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
            }
            return null;
        }
    }
}
