// Stand-in for the dial chart library's chart factory, as this project calls it.
package a.a;

import android.content.Context;

import a.a.c.e;

public final class a_2 {

	/** A dial chart view of the series. */
	public static b_2 a(Context context, a.a.b.a_2 series, e renderer) {
		return new b_2(context, series, renderer);
	}
}
