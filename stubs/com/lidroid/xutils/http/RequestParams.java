// Stand-in for xUtils' RequestParams: the text and file fields of a multipart body, in order.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** Each entry is {name, String or File}. */
	public final List<Object[]> fields = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		fields.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fields.add(new Object[] { name, file });
	}
}
