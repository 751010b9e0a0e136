/*
 * Stores key/value strings in one SharedPreferences file opened in private mode (0); save and
 * remove commit synchronously and return true, and load returns null for a missing key.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

class Keychain implements GKeychain {
	public static final String PREFS_NAME = "com.briroto.android.v2.keychain";
	private SharedPreferences _storage;
	public Keychain(Context context) {
		_storage = context.getSharedPreferences(PREFS_NAME, 0);
	}
	@Override
	public boolean save(String key, String value, boolean local) {
		SharedPreferences.Editor editor = _storage.edit();
		editor.putString(key, value);
		editor.commit();
		return true;
	}
	@Override
	public String load(String key, boolean local) {
		return _storage.getString(key, null);
	}
	@Override
	public boolean remove(String key, boolean local) {
		SharedPreferences.Editor editor = _storage.edit();
		editor.remove(key);
		editor.commit();
		return true;
	}
}
