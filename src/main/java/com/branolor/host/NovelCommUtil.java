/*
 * Talks to the game server for two requests: registering a new user ID and fetching a user's
 * profile. Each request stamps a token from the current time and signs it with an MD5 hex digest
 * of a secret resource string joined with a per-request value. The call is then handed to
 * NovelAsynchHttpClient with a private response handler. The handlers parse the JSON reply and
 * report back through the supplied AsynchHttpReceiver, sending both HTTP failures and parse errors
 * to receiveError. Both entry points return at once, and results arrive later through the
 * receiver.
 */
package com.branolor.host;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class NovelCommUtil {
	/**
	 * ユーザーＩＤを降る
	 */
	public static void generateUserID(Context _context, AsynchHttpReceiver _receiver, String _nowPass) {
		RequestParams params = new RequestParams();
		String token = generateToken();
		// The literal "0" sits where getUserInfo puts the user ID, so both requests sign the same
		// shape: secret string, then an ID, then the token.
		String hashStr = NovelCommUtil.encodePassdigiest(_context.getResources().getString(R.string.hash_string) + "0" + token);
		params.put("h", hashStr);
		params.put("t", token);
		// d1 carries the password's MD5 hex, Base64-encoded in URL-safe form without line breaks
		// so it travels as a single form value.
		params.put("d1", Base64.encodeToString(encrypt(_nowPass).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
		String url = _context.getString(R.string.url_to_generate_uid);
		Log.d("COMMUTIL", "generateUserID url = " + url);
		NovelAsynchHttpClient.post(url, params, new GenereteUserIDResponseHandler(_receiver));
	}

	/**
	 * Returns the MD5 of the input's platform-default bytes as lowercase hex, built byte by byte;
	 * if MD5 is unavailable the empty string is returned.
	 */
	public static String encrypt(String _nowPass) {
		String encrypt = "";
		MessageDigest md;
		try {

			md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(_nowPass.getBytes());
			StringBuffer sb = new StringBuffer();
			for (byte b : hash) {
				sb.append(Integer.toHexString(0xff & b));
			}
			encrypt = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return encrypt;
	}

	public static String generateToken() {
		// Milliseconds since the epoch as a decimal string; two calls in the same millisecond
		// yield the same token.
		return Long.toString(System.currentTimeMillis());
	}

	/**
	 * Expects a JSON body with a string user_id; the receiver must be non-null because both
	 * callbacks use it without a check.
	 */
	private static class GenereteUserIDResponseHandler extends AsyncHttpResponseHandler {
		AsynchHttpReceiver receiver = null;

		public GenereteUserIDResponseHandler(AsynchHttpReceiver receiver) {
			super();
			this.receiver = receiver;
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			try {
				JSONObject json = new JSONObject(response);
				String userID = json.getString("user_id");
				Log.d(getClass().getSimpleName(), "Generated User ID = " + userID);
				receiver.receiveUserID(userID);
			} catch (JSONException e) {
				// A malformed body or a missing user_id key ends here, and the raw response is
				// passed on so the caller can inspect it.
				Log.d(getClass().getSimpleName(), "Generated User JSON purse error");
				receiver.receiveError(e, response);
			}
		}

		@Override
		public void onFailure(Throwable e, String response) {
			super.onFailure(e, response);
			Log.d(getClass().getSimpleName(), "onFailure : t = " + e.getLocalizedMessage() + ", s = " + response);
			receiver.receiveError(e, response);
		}

	}

	/**
	 * ユーザー情報を取得
	 * 
	 * @param _userId
	 *            ユーザーＩＤ
	 * @param _context
	 *            コンテキスト
	 * @param _receiver
	 *            結果レシーバ
	 */
	public static void getUserInfo(String _userId, Context _context, AsynchHttpReceiver _receiver) {

		String token = generateToken();
		String hash = encodePassdigiest(_context.getResources().getString(R.string.hash_string) + _userId + token);
		Log.d("COMUTIL", "getUserInfo userID = " + _userId + ", hash = " + hash);

		String url;
		String format = _context.getString(R.string.url_to_get_user_info);
		// The URL resource is a format string whose three placeholders receive the user ID, token
		// and hash in that order.
		url = String.format(format, _userId, token, hash);
		NovelAsynchHttpClient.get(url, new GetUserInfoResponseHandler(_receiver));
	}

	/**
	 * ハッシュを生成 文字列をMD5化
	 */
	public static String encodePassdigiest(String str) {
		// Digests the platform-default bytes of str and hands the result to bytesToHexString for
		// fixed-width hex.
		byte[] hash = null;

		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes());
			hash = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return bytesToHexString(hash);
	}

	/**
	 * Writes each byte as two lowercase hex digits, adding a leading zero below 0x10, so byte 0x0a
	 * becomes "0a" and a 16-byte MD5 digest always yields 32 characters.
	 */
	private static String bytesToHexString(byte[] fromByte) {
		StringBuilder hexStrBuilder = new StringBuilder();
		for (byte b : fromByte) {
			if ((b & 0xff) < 0x10) {
				hexStrBuilder.append("0");
			}
			hexStrBuilder.append(Integer.toHexString(b & 0xff));
		}
		return hexStrBuilder.toString();
	}

	// Httpリクエスト後のレスポンスハンドラー
	private static class GetUserInfoResponseHandler extends JsonHttpResponseHandler {
		AsynchHttpReceiver receiver;

		public GetUserInfoResponseHandler(AsynchHttpReceiver _receiver) {
			receiver = _receiver;
		}

		// 情報取得失敗
		@Override
		public void onFailure(Throwable t, JSONObject object) {
			super.onFailure(t, object);
			if (object != null) {
				Log.d(getClass().getSimpleName(), "onFailure : t = " + t.getLocalizedMessage() + ", object = " + object.toString());
			} else {
				Log.d(getClass().getSimpleName(), "onFailure : t = " + t.getLocalizedMessage());
			}
			// object may be null here and is forwarded as is.
			receiver.receiveError(t, object);
		}

		@Override
		public void onSuccess(JSONObject object) {
			Log.d(getClass().getSimpleName(), "JSON = " + object.toString());
			super.onSuccess(object);
			String userName;
			String ticket;
			String gold;
			String gacha;
			String hp;
			String level;
			String messageCnt;

			try {
				userName = object.getString("userName");
				ticket = object.getString("newestPoint");
				gold = object.getString("money");
				gacha = object.getString("gachaPoint");
				hp = object.getString("hp");
				level = object.getString("level");
				messageCnt = object.getString("messageCount");
				// Values are read as strings and then parsed, so "hp":"12" gives 12; only
				// JSONException is routed to receiveError, not a NumberFormatException from
				// parsing.
				receiver.receiveUserInfo(userName, Integer.parseInt(ticket), Integer.parseInt(gold), Integer.parseInt(gacha), Integer.parseInt(hp), Integer.parseInt(level),
						Integer.parseInt(messageCnt));

			} catch (JSONException e) {
				e.printStackTrace();
				receiver.receiveError(e, object);
			}
		}

		@Override
		public void onFailure(Throwable e, String response) {
			super.onFailure(e, response);
			Log.d(getClass().getSimpleName(), "onFailure : t = " + e.getLocalizedMessage() + ", s = " + response);
			// Failures whose body is delivered as a string arrive through this overload and are
			// reported with that string.
			receiver.receiveError(e, response);
		}
	}

}
