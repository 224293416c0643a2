/*
 * Sets or clears this device's JPush tags through a stored Context, with a callback that only
 * inspects the result code. It also checks tag text against a character pattern.
 */
package com.renrorio.tqw.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPushTools {

	Context context;
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		public void gotResult(int code, String alias, Set<String> tags) {

			switch (code) {
			case 0:
				break;

			case 6002:
				break;

			default:
				String logs = "Failed with errorCode = " + code;
			}

		}
	};

	public JPushTools(Context context) {
		super();
		this.context = context;
	}

	public void setTag(String tag) {

		// A null or empty tag is ignored rather than clearing tags; clearTag() does the clearing.
		if (!TextUtils.isEmpty(tag)) {

			Set<String> tagSet = new LinkedHashSet<String>();
			tagSet.add(tag);

			JPushInterface.setTags(context, tagSet, mTagsCallback);

		}

	}

	public void clearTag() {
		// Passing a null tag set to setTags clears the tags.
		JPushInterface.setTags(context, null, mTagsCallback);
	}

	public static boolean isValidTagAndAlias(String s) {
		// Allows CJK ideographs from 一 to 龥, digits, ASCII letters, underscore and hyphen. The
		// {0,} quantifier also accepts the empty string.
		Pattern p = Pattern.compile("^[一-龥0-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);

		return m.matches();
	}

}
