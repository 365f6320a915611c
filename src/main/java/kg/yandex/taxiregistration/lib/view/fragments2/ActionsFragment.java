/*
 * Shows a list of actions, got from Action.getActions, in a ListView, with a back control that
 * posts SET_MAIN_MODE with MAIN and a help icon that opens StaticQADialog. The list is requested
 * only when the view is first created, and a view made again reuses the adapter already built. On
 * each resume it registers for RESPONSE_CODE events and, while the static _IsDriver is still null,
 * starts a get_driver server request with the configured phone. A successful reply sets _IsDriver
 * to true and an error reply sets it to false. onPause unregisters the receiver.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.Action;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.view.adapter.ActionsAdapter;
import kg.yandex.taxiregistration.lib.view.dialogs.StaticQADialog;

public class ActionsFragment extends Fragment
{
	private ListView _List;
	/**
	 * Stays true only until the first onCreateView, so the action list is requested once per
	 * fragment instance, even if the view is inflated again; a view inflated again gets the adapter
	 * already made.
	 */
	boolean _First=true;
	/**
	 * Static, so one get_driver result is shared by every instance of this fragment; null means no
	 * reply has come yet.
	 */
	private static Boolean _IsDriver;
	private AlertDialog _DialogNotRegistered;
	
	private ActionsAdapter _Adapter;
	
	private FragmentActivity _Activity;
	private View _RootView;
	
	
	@Nullable @Override
	public View onCreateView (LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState)
	{
		_Activity=getActivity();
		_RootView=inflater.inflate(R.layout.fragment_actions,container,false);
		_RootView.findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {MyEvent.postEvent(MyEvent.SET_MAIN_MODE,Main3Activity.Mode.MAIN);}
		});
		_RootView.findViewById(R.id.img_help).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {StaticQADialog.show(StaticQADialog.Params.create().setContext(_Activity));}
		});
		
		_List=_RootView.findViewById(R.id.list);
		
		if(_First)
			Action.getActions(_Activity,new Action.Interface() {
				// The adapter is kept in a field so a later onCreateView can attach it again
				// without a new request.
				@Override public void onOk(List<Action> list) {_Adapter=new ActionsAdapter(_Activity,0,list); _List.setAdapter(_Adapter);}
				@Override public void onError() {}
			});
		else _List.setAdapter(_Adapter);
		_First=false;
		
		return _RootView;
	}
	
	
	@Override public void onResume()
	{
		super.onResume();
		MyEvent.registerReceiver(_Event,MyEvent.RESPONSE_CODE);
		
		// Either reply sets _IsDriver, so after the first reply of either kind no instance sends
		// get_driver again for the life of the process.
		if(_IsDriver==null)
			ServerTask.start(_Activity,"Получаю данные...",MyHTTPClient.Cmd.create(MyHTTPClient.Action.get_driver).setParams(MyHTTPParams.create()
					.put(MyHTTPParams.Var.tel,MyConfig.getPhone())))._OperationDone=new ServerTask.OperationDoneInterface() {
				@Override public void onSuccess(String resp) {_IsDriver=true;}
				@Override public void onError(String resp) {_IsDriver=false;}
			};
	}
	
	@Override public void onPause()
	{
		// Undoes the registration made in onResume, so the receiver gets events only while the
		// fragment is resumed.
		MyEvent.unregisterReceiver(_Event);
		super.onPause();
	}
	
	
	private EventReceiver<?> _Event=new EventReceiver<Object>() {
		@Override public void onEvent(String event,Object obj)
		{
			switch(event)
			{
			case MyEvent.RESPONSE_CODE:
				switch(obj.toString())
				{
				case "2": break;
				}
				break;
			}			
		}
	};
}
