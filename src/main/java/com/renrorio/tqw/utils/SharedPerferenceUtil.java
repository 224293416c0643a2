/*
 * Reads and writes the app's small persistent settings through Android SharedPreferences, using
 * static accessors that hold no state of their own. Most keys live in the "tqw" file. The profile
 * and the third-party login flag go to "user_info", the last location to "city_info", and the
 * update flag to "UpdateState", so each clear method wipes only its own file. Every write uses
 * commit(), which writes synchronously; its boolean result is ignored. The payment password is
 * kept only as a salted PBKDF2 digest, and the salt is also stored in "tqw".
 */
package com.renrorio.tqw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.tqw.bean.Location;
import com.renrorio.tqw.bean.UserInfo;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SharedPerferenceUtil {

	/**
	 * A null phone makes putString remove the key, so getRegistrationPhone then returns the empty
	 * default.
	 */
	public static void setRegistrationPhone(Context context, String phone) {

		SharedPreferences sp = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("registration_phone", phone);

		editor.commit();
	}

	public static String getRegistrationPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return sp.getString("registration_phone", "");
	}

	public static void setHasmsg(Context context, boolean flag) {

		SharedPreferences sp = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("has_msg", flag);

		editor.commit();

	}

	public static boolean getHasmsg(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return sp.getBoolean("has_msg", false);

	}

	/**
	 * Writes all three profile fields in one commit so readers see them together; a null field
	 * removes its key and reads back as "". The third-party flag in the same file is left as it
	 * was.
	 */
	public static void setUserInfo(Context context, UserInfo userInfo) {

		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", userInfo.getId());
		editor.putString("name", userInfo.getName());
		editor.putString("head_img", userInfo.getHeadImg());

		editor.commit();

	}

	/**
	 * Always builds a new UserInfo; with nothing stored, each field is "" rather than null, so
	 * callers must test for emptiness, not for null.
	 */
	public static UserInfo getUserInfo(Context context) {
		UserInfo userInfo = new UserInfo();
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		userInfo.setId(sp.getString("id", ""));
		userInfo.setName(sp.getString("name", ""));
		userInfo.setHeadImg(sp.getString("head_img", ""));

		return userInfo;

	}

	/**
	 * Changes only the name key, leaving id and head image as setUserInfo left them.
	 */
	public static void alertUserName(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", name);

		editor.commit();

	}
	/**
	 * Writes the flag that thridLogin reads back, false when unset; it sits in "user_info", so
	 * clearUserInfo resets it too.
	 */
	public static void isThirdLogin(Context context, boolean isThrid) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isThrid", isThrid);

		editor.commit();

	}
	public static boolean thridLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getBoolean("isThrid", false);

	}
	/**
	 * Pairs with getIsIsLocalLogin, whose default is true, so an unset key counts as local login.
	 */
	public static void setIsLocalLogin(Context context, boolean flag) {

		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("is_local_login", flag).commit();

	}

	
	/**
	 * Mode 0 is Context.MODE_PRIVATE. The flag has its own file so clearUpdateState can wipe it
	 * whole; UpdateUtil clears it when a download finishes or fails.
	 */
	public static void saveUpdateState(Context con, boolean state) {
		SharedPreferences sp = con.getSharedPreferences("UpdateState", 0);
		sp.edit().putBoolean("state", state).commit();
	}

	public static boolean getStateIsUpdate(Context con) {
		SharedPreferences sp = con.getSharedPreferences("UpdateState", 0);
		return sp.getBoolean("state", false);
	}

	public static void clearUpdateState(Context con) {
		SharedPreferences sp = con.getSharedPreferences("UpdateState", 0);
		sp.edit().clear().commit();
	}

	/**
	 * Reads default to true, so a fresh install reports the first state until false is stored.
	 */
	public static void saveStateIsFirst(Context con, boolean state) {
		SharedPreferences sp = con.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isFirstState", state).commit();
	}

	public static boolean getStateIsFirst(Context con) {
		SharedPreferences sp = con.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return sp.getBoolean("isFirstState", true);
	}
	/**
	 * The key is spelled "isrRegister" here and in setStateIsRegister; the two must match or reads
	 * fall back to false.
	 */
	public static boolean getStateIsRegister(Context con) {
		SharedPreferences sp = con.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return sp.getBoolean("isrRegister", false);
	}

	public static void setStateIsRegister(Context con, boolean flag) {
		SharedPreferences sp = con.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isrRegister", flag).commit();
	}
	
	/**
	 * Zero until setVersionTime has stored a value.
	 */
	public static long getVersionTime(Context con) {
		SharedPreferences sp = con.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return sp.getLong("VersionTime", 0);
	}

	public static void setVersionTime(Context con, long time) {
		SharedPreferences sp = con.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		sp.edit().putLong("VersionTime", time).commit();
	}


	public static boolean getIsIsLocalLogin(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return preferences.getBoolean("is_local_login", true);

	}

	public static void setVirtualId(Context context, String id) {

		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		preferences.edit().putString("virtual_id", id).commit();

	}

	public static String getVirtualId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return preferences.getString("virtual_id", "");

	}

	/**
	 * The apkinfo, industry and user first-visit flags all read true until their setter stores
	 * false.
	 */
	public static void setIsFirstInApkInfo(Context context, boolean flag) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("is_first_in_apkinfo", flag).commit();

	}

	public static boolean getIsIsFirstInApkInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return preferences.getBoolean("is_first_in_apkinfo", true);

	}

	public static void setIsFirstInIndustry(Context context, boolean flag) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("is_first_in_industry", flag).commit();

	}

	public static boolean getIsIsFirstInIndustry(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return preferences.getBoolean("is_first_in_industry", true);

	}

	public static void setIsFirstInUser(Context context, boolean flag) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("is_first_in_user", flag).commit();

	}

	public static boolean getIsIsFirstInUser(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return preferences.getBoolean("is_first_in_user", true);

	}

	/**
	 * Clears the whole "user_info" file, including the third-party flag; settings in "tqw", such
	 * as the payment digest and its salt, remain.
	 */
	public static void clearUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);

		sp.edit().clear().commit();

	}
	
	/**
	 * A null location is ignored and the previous one stays; otherwise all three fields are
	 * committed together, and a null field removes its key.
	 */
	public static void setLocation(Context context, Location location) {
		if (location != null)

		{
			SharedPreferences sp = context.getSharedPreferences(
					"city_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("latitude", location.getLatitude());
			editor.putString("longitude", location.getLongitude());
			editor.putString("city_name", location.getCityName());
			editor.commit();
		}

	}

	/**
	 * Never returns null: fields that were never stored come back as "".
	 */
	public static Location getLocation(Context context) {
		Location location = new Location();

		SharedPreferences sp = context.getSharedPreferences(
				"city_info", Context.MODE_PRIVATE);

		location.setLatitude(sp.getString("latitude", ""));
		location.setLongitude(sp.getString("longitude", ""));
		location.setCityName(sp.getString("city_name", ""));

		return location;

	}
	/**
	 * Both download options read true when they were never set.
	 */
	public static void setInstallAfterDownLoad(Context context, boolean flag) {

		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("install_after_down", flag).commit();

	}

	public static boolean getInstallAfterDownLoad(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return preferences.getBoolean("install_after_down", true);

	}

	public static void setDeleteAfterInstall(Context context, boolean flag) {

		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("delete_after_install", flag).commit();

	}

	public static boolean getDeleteAfterInstall(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"tqw", Context.MODE_PRIVATE);
		return preferences.getBoolean("delete_after_install", true);
	}
	
	/**
	 * Stored under the key "states" with a default of 0.
	 */
	public static void setSides(Context context, int flag) {
		SharedPreferences preferences = context.getSharedPreferences("tqw", Context.MODE_PRIVATE);
		preferences.edit().putInt("states", flag).commit();
	}

	public static int getSides(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("tqw", Context.MODE_PRIVATE);
		return preferences.getInt("states", 0);
	}

	/** Keeps only a salted digest of the payment password: check a typed one by its digest. */
	public static void setPayPsd(Context context, String value) {
		SharedPreferences preferences = context.getSharedPreferences("tqw", Context.MODE_PRIVATE);
		// A null value removes the "psd" key, so getPayPsd returns null again; otherwise only the
		// hex digest is written, not the typed text.
		preferences.edit().putString("psd", value == null ? null : digest(context, value)).commit();
	}

	/** The PBKDF2 digest of a payment password, in hex, with a salt made once and kept. */
	public static String digest(Context context, String value) {
		SharedPreferences preferences = context.getSharedPreferences("tqw", Context.MODE_PRIVATE);
		// The salt is shared by every digest, so a stored digest and a fresh digest of the same
		// password match.
		String salt = preferences.getString("psd_salt", null);
		// The first call makes and commits the salt, whether it comes from setPayPsd or from
		// checking a typed password; later calls reuse it.
		if (salt == null) {
			// A random 64-bit value written in hex, up to 16 characters; its UTF-8 bytes serve as
			// the salt.
			salt = Long.toHexString(new SecureRandom().nextLong());
			preferences.edit().putString("psd_salt", salt).commit();
		}
		try {
			// PBKDF2 with HMAC-SHA1, 10000 iterations and 256 bits of output, read as a positive
			// number in hex. BigInteger drops leading zeros, so the string can be shorter than 64
			// characters; compare it only with another result of this method.
			return new BigInteger(1, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(value.toCharArray(), salt.getBytes("UTF-8"), 10000, 256)).getEncoded()).toString(16);
		} catch (Exception e) {
			// Any failure inside, including the NullPointerException from a null value, comes out
			// as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** The digest that setPayPsd kept, or null. */
	public static String getPayPsd(Context context) {
		// Returns null rather than "" when nothing is stored, so callers can tell that no password
		// is set.
		SharedPreferences preferences = context.getSharedPreferences("tqw", Context.MODE_PRIVATE);
		return preferences.getString("psd", null);
	}

}
