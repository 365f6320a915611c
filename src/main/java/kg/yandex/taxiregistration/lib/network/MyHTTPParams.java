/*
 * Collects named query values and turns them into a URL-encoded query tail; a Bitmap can ride
 * along but is never written into that text. Keys come from Var, so each name appears once and a
 * later put replaces an earlier one.
 */
package kg.yandex.taxiregistration.lib.network;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class MyHTTPParams {

	private HashMap<Var, String> _dict = new HashMap<>();
	private Bitmap _Bitmap;

	public enum Var {
		agent,
		phone,
		code,
		country,
		action,
		last_num,
		count,
		sort_type,
		search,
		bonus_type,
		only_status,
		id,
		last_msg_id,
		ads_group,
		tel
	}

	public static MyHTTPParams create() {
		return new MyHTTPParams();
	}
	public MyHTTPParams putBitmap(Bitmap bm) {
		_Bitmap = bm;
		return this;
	}

	public Bitmap getBitMap() {
		return _Bitmap;
	}

	public enum Modifier {
		url_encode_utf8
	}
	public String getHtmlParams() {

		StringBuilder strBuilder = new StringBuilder();
		// HashMap iteration order, not insertion order, decides the order of the pairs; each pair
		// starts with "&" because MyHTTPRequest appends this text after its own mode and ver
		// values.
		for (Var str : _dict.keySet()) {
			strBuilder.append(String.format("&%s=%s", str.toString(), getString(str, Modifier.url_encode_utf8)));
		}
		return strBuilder.toString();

	}



	public MyHTTPParams put(Var str, String data) {
		_dict.put(str, data);
		return this;
	}

	public String getString(Var str, Modifier ... modes) {
		String data = _dict.get(str);
		if (!TextUtils.isEmpty(data) && modes.length > 0) {
			switch (modes[0]) {
				case url_encode_utf8:
					try {
						// URLEncoder uses form encoding, so "a b" becomes "a+b" and then "a%20b";
						// a literal plus is already "%2B" and stays untouched.
						data = URLEncoder.encode(_dict.get(str), "UTF-8").replace("+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
			}
		}
		return data;
	}

	@Override
	public String toString() {
		return getHtmlParams();
	}
}
