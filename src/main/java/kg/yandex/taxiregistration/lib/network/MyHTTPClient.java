/*
 * Sends one API command and unwraps the server's JSON envelope. Action fixes each command's HTTP
 * method, whether Basic authorization is added and which host it goes to. Cmd pairs an Action with
 * params and a body and is handed to MyHTTPRequest. cmd checks the reply's meta block for status,
 * code and message, returns the data field on SUCCESS and turns anything else into an event plus
 * an exception, while cmdMultiPart returns the server's text unchanged.
 */
package kg.yandex.taxiregistration.lib.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import kg.yandex.taxiregistration.lib.events.MyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHTTPClient {
	public static final String SERVER_HOST = "http://registration-server.example:8580/YandexTaxi/hs/Registration/Proc";
	public static MyHTTPClient create() {
		return new MyHTTPClient();
	}

	/**
	 * MyHTTPRequest sends the constant name itself as the mode query value, so renaming a constant
	 * changes the request the server sees.
	 */
	public static enum Action {
		reg(MyHTTPRequest.Method.POST, true, null),
		reg_sms(MyHTTPRequest.Method.GET, true, null),
		txt_start(MyHTTPRequest.Method.GET, true, null),
		status(MyHTTPRequest.Method.GET, true, null),
		get_agent_drivers(MyHTTPRequest.Method.GET, true, null),
		del_agent_driver(MyHTTPRequest.Method.GET, true, null),
		sms_check(MyHTTPRequest.Method.GET, true, null),
		sms_resend(MyHTTPRequest.Method.GET, true, null),
		get_driver(MyHTTPRequest.Method.GET, true, null),
		take_action(MyHTTPRequest.Method.GET, true, null),
		get_actions(MyHTTPRequest.Method.GET, true, null),

		ad_publish(MyHTTPRequest.Method.POST, true, null),
		add_img(MyHTTPRequest.Method.POST, false, "http://203.0.113.10:2228/img20181206/add?project=taxi&token=YOUR_IMAGE_TOKEN"),

		get_ads(MyHTTPRequest.Method.GET, true, null),
		get_ads_groups(MyHTTPRequest.Method.GET, true, null),
		get_my_ads(MyHTTPRequest.Method.GET, true, null),
		del_ad(MyHTTPRequest.Method.GET, true, null),
		ping(MyHTTPRequest.Method.GET, true, null),
		get_average_banner_ad(MyHTTPRequest.Method.GET, true, null);




		private final MyHTTPRequest.Method method;
		private final boolean needAuthorize;
		public final String host;
		Action(MyHTTPRequest.Method method, boolean needAuthorize, String host) {
			this.method = method;
			this.needAuthorize = needAuthorize;
			this.host = host;
		}

		public MyHTTPRequest.Method getMethod() {
			return method;
		}

		public boolean isNeedAuthorize() {
			return needAuthorize;
		}

		/**
		 * A null host means the shared server; only add_img carries its own full URL, which
		 * already holds its query.
		 */
		public String getHost() {
			return host == null ? SERVER_HOST : host;
		}
	}

	/**
	 * For ordinary sends params is turned into the query with toString(), and for multipart sends
	 * it is cast to MyMultiPartParams; body is only written for POST actions.
	 */
	public static class Cmd {
		public Action _Action;
		public Cmd(Action action) {
			_Action = action;
		}
		private Object params;
		private Object body;

		public Object getParams() {
			return params;
		}

		public Cmd setParams(Object params) {
			this.params = params;
			return this;
		}

		public Object getBody() {
			return body;
		}

		public Cmd setBody(Object body) {
			this.body = body;
			return this;
		}

		public static Cmd create(Action act) {
			return new Cmd(act);
		}

	}

	/**
	 * Returns the data field as a string, or "" when that field is absent or when the server asks
	 * for an app update. The meta checks run in order, and each throws a plain Exception that the
	 * catches below do not handle. A missing code and a code of -1 are treated alike because -1 is
	 * the optInt default.
	 */
	public String cmd(Cmd cmd) throws Exception {
		String data = "";
		try {
			data = MyHTTPRequest.create().send(cmd);
			JSONObject json = new JSONObject(data);
			JSONObject jsonMeta = json.optJSONObject("meta");
			if (jsonMeta == null) {
				throw new Exception("Ошибка в ответе " + json.toString());
			}
			String status = jsonMeta.optString("status");
			if (TextUtils.isEmpty(status)) {
				throw new Exception("Отсутствует статус ответа");
			}
			int code = jsonMeta.optInt("code", -1);
			if (code == -1)
				throw new Exception("Отсутствует код ответа");
			final String message = jsonMeta.optString("message", "");
			if (TextUtils.isEmpty(message))
				throw new Exception("Отсутствует сообщение в ответе");

			if (!status.equals("SUCCESS")) {
				// code 99 or this message means the server requires a newer app version
				if (message.contains("Требуется обновить приложение") || code == 99) {
					MyEvent.postEvent(MyEvent.NEED_UPDATE);
					return "";
				}
				// Listeners learn the failing code as text before the MyError reaches the caller.
				MyEvent.postEvent(MyEvent.RESPONSE_CODE, code+"");
				throw new MyError(code, message);
			}
			return json.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Exception("json Ошибка в ответе : " + data);
		} catch (IOException e) {
			String error = e.getMessage();
			if (error == null) {
				error = "ответ не получен от сервера за требуемое время\n" + e.getClass().getName();
			}
			throw new Exception("Ошибка связи\n" +
					"Проверте подключение!\n\n" + error);
		}
	}

	public String cmdMultiPart(Cmd cmd) throws Exception {
		try {
			cmd._Action.isNeedAuthorize();
			return MyHTTPRequest.create().sendMultiPart(cmd);
		} catch (UnknownHostException e) {
			throw new Exception("Включите интернет !");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

}
