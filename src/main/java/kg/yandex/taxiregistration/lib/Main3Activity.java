/*
 * Hosts a navigation drawer and one content fragment, which is chosen from a static Mode. onCreate
 * builds the toolbar, drawer and header texts, then check() calls refresh() once permissions are
 * granted. refresh() asks for a country if none is stored, forces phone registration when no phone
 * is saved, and swaps in the fragment for the current mode. Other screens change the mode by
 * posting SET_MAIN_MODE events, which the receiver handles only while the activity is resumed.
 * onActivityResult maps photo request codes to file names, scales the picked image and opens a
 * crop dialog, whose callback saves the photo and posts REFRESH_IMG.
 */
package kg.yandex.taxiregistration.lib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.utils.MyFile;
import kg.yandex.taxiregistration.lib.utils.MyImage;
import kg.yandex.taxiregistration.lib.utils.MyPermissions;
import kg.yandex.taxiregistration.lib.view.adapter.NavigationAdapter;
import kg.yandex.taxiregistration.lib.view.dialogs.CropperDialog;
import kg.yandex.taxiregistration.lib.view.dialogs.MyPhotoDialog;
import kg.yandex.taxiregistration.lib.view.fragments2.ActionsFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.AdsFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.Drivers2Fragment;
import kg.yandex.taxiregistration.lib.view.fragments2.Intro2Fragment;
import kg.yandex.taxiregistration.lib.view.fragments2.MainContentFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.MyAdsAddFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.MyAdsFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.PhoneReg2Fragment;
import kg.yandex.taxiregistration.lib.view.fragments2.RegisterTypeFragment;
import kg.yandex.taxiregistration.lib.view.fragments2.TelegramAuthPhoneFragment;
import kg.yandex.taxiregistration.lib.view.parts.CarPartsDetailFragment;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

public class Main3Activity extends AppCompatActivity {

	private static final String TAG = "kg.yandex.taxiregistration.lib.Main3Activity";
	/**
	 * Each screen the activity can show. Callers switch screens by posting the value as an event,
	 * not by calling refresh() directly.
	 */
	public enum Mode
	{
		MAIN,
		PHONE_REGISTRATION,
		TELEGRAM_CHECK,
		DRIVERS,
		INTRO,
		ACTIONS,
		ADS,
		ADS_ADD,
		MY_ADS,
		CAR_PARTS_DETAIL_PAGE,
		REGISTER_TYPE,
		;
		/**
		 * The switch takes effect only when a registered receiver handles SET_MAIN_MODE, such as
		 * this activity's receiver between onResume and onPause.
		 */
		public void set() { MyEvent.postEvent(MyEvent.SET_MAIN_MODE, this); }
		/**
		 * refresh() keeps these two modes when no phone is saved; it replaces any other mode with
		 * PHONE_REGISTRATION.
		 */
		public boolean isAuth() { return this == PHONE_REGISTRATION || this == TELEGRAM_CHECK ; }

	}

	/**
	 * Static, so the chosen mode outlives a recreated activity and is shared by every instance in
	 * the process.
	 */
	private static Mode _Mode = Mode.MAIN;

	private DrawerLayout _Drawer;
	private Toolbar _ToolBar;
	private ListView _ListNavigation;
	private TextView _TextVersion;
	Fragment _Fragment = null;

	/**
	 * Set in onCreate and used as the context by the event receiver and the crop callback.
	 */
	public static Main3Activity _Activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);
		_ToolBar = findViewById(R.id.toolbar);
		setSupportActionBar(_ToolBar);

		_Activity = this;
		setTitle("");

		_Drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, _Drawer, _ToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		_Drawer.addDrawerListener(toggle);
		toggle.syncState();

		_ListNavigation = findViewById(R.id.list_navigation);
		_ListNavigation.setAdapter(NavigationAdapter.get(this));
		_ListNavigation.setOnItemClickListener(NavigationAdapter._Listener);

		_TextVersion = findViewById(R.id.text_version);
		_TextVersion.setText("v"+ MyApp._Version);
		((TextView) findViewById(R.id.text_user_name))
				.setText(MyConfig.getDriverName());

		((TextView) findViewById(R.id.text_user_phone))
				.setText(MyConfig.getPhone());

		// The first screen appears only if permissions are already granted. Otherwise
		// onRequestPermissionsResult calls check() again.
		check();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			// Back returns to MAIN only when a phone is saved. Without one, back leaves the
			// activity, because refresh() would force registration anyway.
			if (_Mode != Mode.MAIN && !TextUtils.isEmpty(MyConfig.getPhone())) {
				_Mode = Mode.MAIN;
				refresh();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main3, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void refresh()
	{
		// A stored saved mode of "camera" overrides the requested mode with the ad editor.
		if(MyVar.saved_mode.get().equals("camera")) { _Mode =  Mode.ADS_ADD;  }
		// With no stored country, a dialog that can't be cancelled is shown and no fragment is
		// set. Picking item 1, for example, stores "kz", and refresh() runs again with the country
		// now set.
		if(MyVar.country.isEmpty()){
			new AlertDialog.Builder(this)
					.setItems(new String[]{"Кыргызстан","Казахстан","Узбекистан"}, (dialog, which) -> {
						switch (which) {
							case 0:MyVar.country.set("kg");break;
							case 1:MyVar.country.set("kz");break;
							case 2:MyVar.country.set("uz");break;
						}
						refresh();
					}).setCancelable(false).show();
			return;
		}

		_TextVersion.setText("v"+ MyApp._Version+ "("+ MyVar.country.get() + ")");
		((TextView) findViewById(R.id.text_user_phone)).setText(MyConfig.getPhone());

		// The toolbar and drawer are reset on every call because the full-screen modes below hide
		// and lock them. Without this reset, going from ADS back to MAIN would leave them hidden.
		_ToolBar.setVisibility(View.VISIBLE);
		_Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// For example, with an empty phone, DRIVERS becomes PHONE_REGISTRATION, but TELEGRAM_CHECK
		// stays as it is.
		if(TextUtils.isEmpty(MyConfig.getPhone())&&!_Mode.isAuth() ){ _Mode = Mode.PHONE_REGISTRATION; }
		switch (_Mode)
		{
			case MAIN:        _Fragment = new MainContentFragment(); break;
			case INTRO:       _Fragment = new Intro2Fragment(); break;
			case PHONE_REGISTRATION: {
				_ToolBar.setVisibility(View.GONE);
				_Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				_Fragment = new PhoneReg2Fragment(); break;
			}
			case DRIVERS:     _Fragment = new Drivers2Fragment(); break;
			case REGISTER_TYPE:_Fragment = new RegisterTypeFragment(); break;
			case ACTIONS: {
				_ToolBar.setVisibility(View.GONE);
				_Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				_Fragment = new ActionsFragment(); break;
			}
			case MY_ADS: {
				_ToolBar.setVisibility(View.GONE);
				_Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				_Fragment = new MyAdsFragment(); break;
			}
			case ADS: {
				_ToolBar.setVisibility(View.GONE);
				_Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				_Fragment = new AdsFragment(); break;
			}
			case CAR_PARTS_DETAIL_PAGE: {
				_ToolBar.setVisibility(View.GONE);
				_Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				_Fragment = new CarPartsDetailFragment(); break;
			}
			case ADS_ADD: {
				_ToolBar.setVisibility(View.GONE);
				_Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				_Fragment = new MyAdsAddFragment(); break;
			}
			case TELEGRAM_CHECK: {
				_ToolBar.setVisibility(View.GONE);
				_Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				_Fragment = new TelegramAuthPhoneFragment(); break;
			}
		}
		// A new fragment instance replaces whatever is in frame_content, even when the mode has
		// not changed. commit() runs the change later on the main thread, not at once.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.frame_content, _Fragment).commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the request code used by MyPermissions triggers check() again. Other results go
		// straight to super.
		if(requestCode == MyPermissions.REQUEST_PERMISSIONS)
		{
			check();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void check()
	{
		if( MyPermissions.checkGranted(this)) {
			refresh();
		}
	}

	@Override
	protected void onPause() {
		// Unregistered while paused, so mode and update events posted in the background are not
		// handled here.
		MyEvent.unregisterReceiver(_Event);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyEvent.registerReceiver(_Event, MyEvent.SET_MAIN_MODE,MyEvent.NEED_UPDATE);
	}

	private EventReceiver<?> _Event = new EventReceiver<Object>() {
		@Override public void onEvent(String event_name, Object data) {
			// The sticky SET_MAIN_MODE is cleared before the mode is applied, so it is not
			// delivered again when the receiver is next registered. The data must be a Mode, or
			// the cast throws.
			if(event_name.equals(MyEvent.SET_MAIN_MODE)) { MyEvent.clearStickyEvents(MyEvent.SET_MAIN_MODE); _Mode = (Mode) data; refresh(); }
			else if(event_name.equals(MyEvent.NEED_UPDATE))
			{
				// On yes, the store app is opened through a market URI. If no activity handles
				// that URI, the web store page is opened instead.
				MyStandard.YesNo(_Activity,"Необходим апдейт ! Выполнить сейчас ?",new Runnable() { public void run() {
					final String appPackageName = getPackageName();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				} });
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			Bitmap bitmap; Uri uri;
			// For a LOCAL photo the image is already in the local temp file. Any other photo is
			// copied there from the result URI first.
			boolean isLocalPhoto = MyPhotoDialog._PhotoType == MyPhotoDialog.PhotoType.LOCAL ;
			uri = data != null? data.getData(): null;
			// A result with no data URI falls back to the temp image file.
			if(uri == null){uri = Uri.fromFile(MyFile.getFileImageTemp()); }
			String v_file_to = null;
			// The target name is the constant's part before its first dot, plus the current id,
			// plus ".jpg"; for example "x.png" with id 5 gives "x5.jpg". Codes above PHOTO_AD
			// append the request code instead, so each ad photo slot gets its own file.
			if(requestCode == MyPhotoDialog.PHOTO_DRIVER_LICENSE_CODE) { v_file_to = MyFile.IMAGE_LICENSE_PHOTO.split("\\.")[0]+ MyOthersObject.getCurrentId()+".jpg";  }
			else if(requestCode == MyPhotoDialog.PHOTO_DRIVER_PASSPORT_1_CODE){ v_file_to = MyFile.IMAGE_PASSPORT_1_PHOTO.split("\\.")[0]+MyOthersObject.getCurrentId()+".jpg";  }
			else if(requestCode == MyPhotoDialog.PHOTO_DRIVER_PASSPORT_2_CODE){ v_file_to = MyFile.IMAGE_PASSPORT_2_PHOTO.split("\\.")[0]+MyOthersObject.getCurrentId()+".jpg";  }
			else if(requestCode == MyPhotoDialog.PHOTO_TECH_PASSPORT_CODE){ v_file_to = MyFile.IMAGE_TECH_PASSPORT_PHOTO.split("\\.")[0]+MyOthersObject.getCurrentId()+".jpg";  }
			else if(requestCode > MyPhotoDialog.PHOTO_AD){ v_file_to = MyFile.IMAGE_TEMP_FILE.split("\\.")[0]+requestCode+".jpg";  }

			// A request code that matches none of the cases leaves the name null, and the result
			// is ignored.
			if(v_file_to != null)
			{
				if(!isLocalPhoto)
				{
					MyFile.copyFile(uri, MyFile.getFileImageTempLocal());
				}
				// The local copy is loaded with 800 by 800 as the size limits. A null bitmap means
				// no crop dialog is shown.
				bitmap = MyImage.getBitmapNormalized(MyFile.getFileImageTempLocal(), 800,800);
				if(bitmap != null)
				{
					CropperDialog.showImageCropperDialog(_Activity, bitmap);
					final String finalVFileTo = v_file_to;
					// The callback is a static field that is overwritten on each result, so only
					// the latest pick is saved. It writes the cropped bitmap to the photo file and
					// posts a sticky REFRESH_IMG with the request code. Any failure shows a toast
					// with the exception message.
					CropperDialog._Interface = new CropperDialog.Interface() {
						@Override public void onBitMap(final Bitmap bitmap) {
							try {
								MyImage.processDoBitMap(bitmap, MyFile.getFilePhoto(finalVFileTo));
								MyEvent.postEventSticky(MyEvent.REFRESH_IMG, requestCode);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								Toast.makeText(_Activity, "Файл не найден\n"+e.getMessage(),Toast.LENGTH_LONG).show();
							}
						}
					};
				}
			}
		}
		// Called for every result, including cancelled ones, so the base activity can pass it on
		// to its fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
