// Stand-in for the Android support library's DrawerLayout, as this project calls it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Content plus one drawer: the child whose android:layout_gravity is start (or left). The drawer
 * starts closed (gone) and, when open, shows over the content.
 */
public class DrawerLayout extends FrameLayout {

	/** Told when the drawer opens or closes. */
	public interface DrawerListener {
		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);
	}

	private DrawerListener listener;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	/** Closes the drawer that holds the view (this stand-in has one). */
	public void closeDrawer(View drawerView) {
		setDrawerOpen(false);
	}

	public boolean isDrawerOpen() {
		View drawer = drawer();
		return drawer != null && drawer.getVisibility() == VISIBLE;
	}

	public void setDrawerOpen(boolean open) {
		View drawer = drawer();
		if (drawer == null || open == isDrawerOpen()) {
			return;
		}
		drawer.setVisibility(open ? VISIBLE : GONE);
		if (open) {
			bringChildToFront(drawer);
		}
		if (listener != null) {
			if (open) {
				listener.onDrawerOpened(drawer);
			} else {
				listener.onDrawerClosed(drawer);
			}
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawer(child)) {
			child.setVisibility(GONE);
		}
	}

	private View drawer() {
		for (int i = 0; i < getChildCount(); i++) {
			if (isDrawer(getChildAt(i))) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private static boolean isDrawer(View child) {
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		return gravity != LayoutParams.UNSPECIFIED_GRAVITY
				&& (Gravity.getAbsoluteGravity(gravity, LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
	}
}
