/*
 * Performs the HTTP exchanges behind MyHTTPClient. send builds the URL from the Action's host, the
 * mode and version values and the params text, sets headers, and either writes a POST body or
 * connects for GET; it returns the whole reply body as a UTF-8 string. sendMultiPart does the same
 * for a multipart POST whose body MyMultiPartParams writes. getImage fetches raw bytes from any
 * URL. All three share the timeouts and the same length-driven read of the reply.
 */
package kg.yandex.taxiregistration.lib.network;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import kg.yandex.taxiregistration.lib.BuildConfig;
import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.model.MyModel;
import kg.yandex.taxiregistration.lib.utils.MyImage;

public class MyHTTPRequest {

	private static final String TAG = MyHTTPRequest.class.getName();
	private static final int CONNECT_TIME_OUT = 3000;

	/**
	 * This is public and mutable, so a change here applies to every later request from any caller.
	 */
	public static int READ_TIME_OUT = 10000;
	public static final String CHARSET = "UTF-8";

	public enum Method {
		GET,
		POST
	}

	public String send(MyHTTPClient.Cmd cmd) throws Exception {
		InputStream is = null;
		HttpURLConnection urlConnection = null;
		try {
			StringBuilder strLink = new StringBuilder(cmd._Action.getHost());
			Object paramData = cmd.getParams();
			paramData = paramData == null ? "" : paramData;
			// actions on the default server get the mode and app version in the query
			if (TextUtils.isEmpty(cmd._Action.host))
				strLink.append((cmd._Action.getHost().contains("?") ? "&" : "?") + "mode=" + cmd._Action.toString()+"&ver="+ MyApp._VersionCode);
			// Example: ping with phone 555 gives SERVER_HOST?mode=ping&ver= followed by
			// MyApp._VersionCode and then &phone=555; for add_img only the params text is added to
			// its own URL.
			strLink.append(paramData.toString());
			Log.d(TAG, "URL : " + strLink.toString());
			URL httpUrlLink = new URL(strLink.toString());
			urlConnection = (HttpURLConnection) httpUrlLink.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setReadTimeout(READ_TIME_OUT);
			urlConnection.setConnectTimeout(CONNECT_TIME_OUT);

			// Asks the server to close the connection after this reply rather than keep it open
			// for reuse.
			urlConnection.setRequestProperty("Connection", "close");

			urlConnection.setRequestMethod(cmd._Action.getMethod().toString());

			if (cmd._Action == MyHTTPClient.Action.add_img)
				urlConnection.setRequestProperty("Content-type", "application/octet-stream");

			// NO_WRAP stops Base64 from adding a line break, which would corrupt the header value.
			if (cmd._Action.isNeedAuthorize())
				urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(BuildConfig.SERVER_AUTH.getBytes(CHARSET), Base64.NO_WRAP));

			// The body is written before getResponseCode, which is the call that sends the
			// request. A body of any other type, or a File for any action other than add_img,
			// leaves the body empty.
			if (cmd._Action.getMethod() == Method.POST) {
				urlConnection.setDoOutput(true);
				OutputStream os = urlConnection.getOutputStream();
				Object body = cmd.getBody();
				if (body instanceof String) {
					String data = (String) body;
					Log.d(TAG, "BODY : " + data);
					os.write(data.getBytes(CHARSET));
				} else if (body instanceof byte[]) {
					byte[] data = (byte[]) body;
					Log.d(TAG, "BODY : length" + data.length);
					os.write(data);
				} else if (body instanceof File) {
					if (cmd._Action == MyHTTPClient.Action.add_img) {
						File fileLocal = (File) body;
						// MyImage decodes the file and scales it to the 150 by 150 target, and the
						// result is streamed as JPEG at quality 80, so this path never uploads the
						// original file bytes.
						MyImage.getBitmapNormalized(fileLocal, 150, 150).compress(Bitmap.CompressFormat.JPEG, 80, os);
					}
				}
				os.flush();
				os.close();

			} else {
				// GET has no body, so the connection is opened explicitly before the status is
				// read.
				urlConnection.connect();
			}

			int responseCode = urlConnection.getResponseCode();

			// Both branches throw IOException, so MyHTTPClient.cmd reports them as connection
			// errors; 204 gets its own message.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
					Log.d(TAG, "RESPONSE: Данные по серверу не найдены");
					throw new IOException("Данные по серверу не найдены");
				} else {
					Log.d(TAG, "RESPONSE: на сервере ошибка " + responseCode + ":" + urlConnection.getResponseMessage());
					throw new IOException("на сервере ошибка " + responseCode + ":" + urlConnection.getResponseMessage());
				}
			}

			is = urlConnection.getInputStream();
			int contentLen = urlConnection.getContentLength();

			// a reply without a Content-Length (chunked) is read to its end first
			if (contentLen < 0) { is = new ByteArrayInputStream(MyModel.readBytes(is)); contentLen = is.available(); }
			// One read may return fewer bytes than asked, so the loop keeps reading until the
			// buffer holds contentLen bytes; for Content-Length 120, reads of 80 and 40 fill it.
			final byte[] dataBuf = new byte[contentLen];
			int cnt = 0;
			while (cnt < contentLen) {
				cnt += is.read(dataBuf, cnt, contentLen - cnt);
				if (cnt == -1) {
					break;
				}
			}
			if (cnt != contentLen) {
				throw new Exception("Ошибка считывания информации, получено " + cnt + ", должно быть " + contentLen);
			}

			String sResponse = new String(dataBuf, CHARSET);

			// A zero-length body also counts as a failure, so callers never get an empty string
			// from this method.
			if (TextUtils.isEmpty(sResponse)) {
				throw new Exception("отсутсвует ответ");
			}
			Log.d(TAG, "RESPONSE: " + contentLen + "b, :" + sResponse);

			return sResponse;
		} finally {
			if (is != null) {
				is.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Params are checked before any connection is opened. The URL gets mode and ver only for the
	 * shared host and never includes the params text. The method is always POST and no
	 * Authorization header is set, whatever the Action says.
	 */
	public String sendMultiPart(MyHTTPClient.Cmd cmd) throws Exception {
		if (cmd.getParams() == null)
			throw new Exception("Необходимы параметры !");
		HttpURLConnection urlConnection = null;
		try {
			// The boundary uses the current time so it differs between requests; the same string
			// must go to both the header and params.write.
			String boundary = "****" + System.currentTimeMillis() + "****";
			String strLink = cmd._Action.getHost() + (TextUtils.isEmpty(cmd._Action.host) ? "?mode=" + cmd._Action + "&ver=" + MyApp._VersionCode : "");

			Log.d(TAG, "URL : " + strLink);
			URL httpUrlLink = new URL(strLink);
			urlConnection = (HttpURLConnection) httpUrlLink.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setReadTimeout(READ_TIME_OUT);
			urlConnection.setConnectTimeout(CONNECT_TIME_OUT);

			urlConnection.setRequestMethod(MyHTTPRequest.Method.POST.toString());
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			InputStream is = null;

			OutputStream os = urlConnection.getOutputStream();
			MyMultiPartParams params = (MyMultiPartParams) cmd.getParams();
			params.write(os, boundary);
			os.flush();
			os.close();

			int responseCode = urlConnection.getResponseCode();

			// Unlike in send, a non-200 reply here is a plain Exception, which cmdMultiPart
			// rewraps by its message.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("на сервере ошибка " + responseCode + ":" + urlConnection.getResponseMessage());

			}

			is = urlConnection.getInputStream();
			int contentLen = urlConnection.getContentLength();

			// This is the same read as in send: a reply of unknown length is first buffered in
			// full so the exact-size loop can run.
			if (contentLen < 0) { is = new ByteArrayInputStream(MyModel.readBytes(is)); contentLen = is.available(); }
			final byte[] dataBuf = new byte[contentLen];
			int cnt = 0;
			while (cnt < contentLen) {
				cnt += is.read(dataBuf, cnt, contentLen - cnt);
				if (cnt == -1) {
					break;
				}
			}
			if (cnt != contentLen) {
				throw new Exception("Ошибка считывания информации, получено " + cnt + ", должно быть " + contentLen);
			}

			String sResponse = new String(dataBuf, CHARSET);
			if (TextUtils.isEmpty(sResponse)) {
				throw new Exception("отсутсвует ответ");
			}
			Log.d(TAG, "RESPONSE: " + contentLen + "b, :" + sResponse);
			return sResponse;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	public static MyHTTPRequest create() {
		return new MyHTTPRequest();
	}

	/**
	 * Reads the stream as UTF-8 lines, removes tabs and joins the lines without their breaks; on a
	 * read error it prints the error and returns the text read so far.
	 */
	private String readStream(InputStream stream) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(stream, "UTF8"));
			sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line.replace("\t", ""));
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
		return sb.toString();
	}

	/**
	 * Fetches any URL with a plain GET, without the Accept or Authorization headers, and returns
	 * the body bytes; a non-200 status or a short read throws IOException.
	 */
	public byte[] getImage(String urlLink) throws IOException {
		URL httpUrlLink = null;
		HttpURLConnection urlConnection = null;
		try {
			httpUrlLink = new URL(urlLink);
			urlConnection = (HttpURLConnection) httpUrlLink.openConnection();
			urlConnection.setReadTimeout(READ_TIME_OUT);
			urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Connection", "close");

			int responseCode = urlConnection.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("на сервере ошибка " + responseCode);
			}

			Log.d(TAG, "The response is: " + responseCode);

			InputStream is = null;
			try {
				int contentLen = urlConnection.getContentLength();

				is = new BufferedInputStream(urlConnection.getInputStream(), 8192);
				if (contentLen < 0) { is = new ByteArrayInputStream(MyModel.readBytes(is)); contentLen = is.available(); }
				final byte[] dataBuf = new byte[contentLen];
				int cnt = 0;
				while (cnt < contentLen) {
					cnt += is.read(dataBuf, cnt, contentLen - cnt);
					if (cnt == -1) {
						break;
					}
				}
				if (cnt != contentLen) {
					throw new IOException("Ошибка считывания изображения");
				}
				return dataBuf;
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}



	/**
	 * Logs each hostname it checks and returns whatever the platform's default verifier decides.
	 */
	private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			Log.d(TAG, "HostnameVerifier - hostname : " + hostname);
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
}
