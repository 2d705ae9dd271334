/*
 * A plain subclass of the platform ArrayAdapter; LorritraSpinner casts its adapter to this type.
 */
package com.lorritra.library.assist;

import android.content.Context;

import java.util.List;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context ctx, int resource, List<T> items) {
		super(ctx, resource, items);
	}
}
