/*
 * Keeps OkHttp cookies per host in a memory map mirrored to SharedPreferences. The constructor
 * reads every "host_" entry back into memory. add and get change the map, and each change rewrites
 * that host's whole entry through save. A stored entry holds the host's cookies, each
 * Java-serialized through SerializableOkHttpCookies and hex encoded, joined by commas. add and get
 * are synchronized on the same lock.
 */
package com.net.test.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.net.test.common.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie store that survives restarts: cookies are kept per host in memory and in
 * SharedPreferences (each one serialized with SerializableOkHttpCookies, hex encoded). Expired
 * cookies are dropped when read.
 */
public class PersistentCookieStore {

	private static final String tag = "PersistentCookieStore";
	private static final String COOKIE_PREFS = "net_test_cookies";
	private static final String HOST_PREFIX = "host_";

	private final SharedPreferences cookiePrefs;
	// host -> (name@domain@path -> cookie)
	private final Map<String, Map<String, Cookie>> cookies = new HashMap<String, Map<String, Cookie>>();

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			// Keys of another form and non-string values are skipped, so other data in the same
			// file is left alone.
			if (!entry.getKey().startsWith(HOST_PREFIX) || !(entry.getValue() instanceof String)) {
				continue;
			}
			String host = entry.getKey().substring(HOST_PREFIX.length());
			Map<String, Cookie> hostCookies = new HashMap<String, Cookie>();
			// Hex text holds only 0-9 and a-f, so a comma can only separate cookies. A host saved
			// with no cookies holds "", which splits into [""]; decodeCookie returns null for
			// that, and the host gets an empty map.
			for (String encoded : ((String) entry.getValue()).split(",")) {
				Cookie cookie = decodeCookie(encoded);
				if (cookie != null) {
					hostCookies.put(cookieKey(cookie), cookie);
				}
			}
			cookies.put(host, hostCookies);
		}
	}

	/**
	 * Stores or replaces the cookie for the url's host; an expired cookie removes the stored one.
	 */
	public synchronized void add(HttpUrl url, Cookie cookie) {
		String host = url.host();
		Map<String, Cookie> hostCookies = cookies.get(host);
		if (hostCookies == null) {
			hostCookies = new HashMap<String, Cookie>();
			cookies.put(host, hostCookies);
		}
		// A cookie whose expiry has already passed, such as one a server sends to delete a cookie,
		// removes the stored cookie with the same key instead of being stored.
		if (cookie.expiresAt() < System.currentTimeMillis()) {
			hostCookies.remove(cookieKey(cookie));
		} else {
			hostCookies.put(cookieKey(cookie), cookie);
		}
		// The host's whole set is rewritten, even when the remove found nothing.
		save(host, hostCookies);
	}

	/**
	 * The unexpired cookies stored for the url's host that match the url.
	 */
	public synchronized List<Cookie> get(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		Map<String, Cookie> hostCookies = cookies.get(url.host());
		if (hostCookies == null) {
			return result;
		}
		boolean changed = false;
		// Removing through the iterator prunes expired cookies without a
		// ConcurrentModificationException.
		Iterator<Cookie> it = hostCookies.values().iterator();
		while (it.hasNext()) {
			Cookie cookie = it.next();
			if (cookie.expiresAt() < System.currentTimeMillis()) {
				it.remove();
				changed = true;
			} else if (cookie.matches(url)) {
				result.add(cookie);
			}
		}
		// The prefs are rewritten only when a cookie expired.
		if (changed) {
			save(url.host(), hostCookies);
		}
		return result;
	}

	/**
	 * Cookies with the same name but a different domain or path get different keys and are kept
	 * side by side; the same name, domain and path replaces the stored cookie.
	 */
	private String cookieKey(Cookie cookie) {
		return cookie.name() + "@" + cookie.domain() + "@" + cookie.path();
	}

	private void save(String host, Map<String, Cookie> hostCookies) {
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : hostCookies.values()) {
			String encoded = encodeCookie(cookie);
			if (encoded != null) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(encoded);
			}
		}
		// apply saves in the background, while the memory map is already current.
		cookiePrefs.edit().putString(HOST_PREFIX + host, sb.toString()).apply();
	}

	private String encodeCookie(Cookie cookie) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(os);
			out.writeObject(new SerializableOkHttpCookies(cookie));
			out.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : os.toByteArray()) {
				// b & 0xff turns the signed byte into 0..255 so each byte gives exactly two
				// digits; for example, -1 becomes 255 and then "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.e(tag, "encodeCookie exception: " + e.toString());
			return null;
		}
	}

	private Cookie decodeCookie(String hex) {
		// Empty or odd-length text cannot be whole byte pairs, so it is rejected before parsing.
		if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				// parseInt gives a value in 0..255, and the cast restores the signed byte; for
				// example, "ff" gives 255 and then -1.
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			SerializableOkHttpCookies cookie = (SerializableOkHttpCookies) in.readObject();
			in.close();
			return cookie.getCookies();
		} catch (Exception e) {
			// A bad entry yields null and is skipped by the constructor instead of failing the
			// whole load.
			Log.e(tag, "decodeCookie exception: " + e.toString());
			return null;
		}
	}
}
