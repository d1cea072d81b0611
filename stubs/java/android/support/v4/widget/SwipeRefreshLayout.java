// Stand-in for the Android support library's SwipeRefreshLayout (pull-to-refresh layout) and its
// OnRefreshListener, as this project calls them.
package android.support.v4.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one child. A downward pull of more than the touch slop while canChildScrollUp() is false
 * starts refreshing and calls the listener.
 */
public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {

		/** A pull has started a refresh. */
		void onRefresh();
	}

	private final int touchSlop;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public SwipeRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Sets refreshing. */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/** Whether it is refreshing. */
	public boolean isRefreshing() {
		return refreshing;
	}

	/** Whether the child can still scroll up, so that a pull scrolls it instead. */
	public boolean canChildScrollUp() {
		return getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return track(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		return true;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		// While the child is at its top, its own drag must not keep the pull from this layout.
		if (canChildScrollUp()) {
			super.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/** Follows one gesture; true once it has become a pull that started a refresh. */
	private boolean track(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pulling && !refreshing && event.getY() - downY > touchSlop && !canChildScrollUp()) {
					pulling = true;
					setRefreshing(true);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				break;
			default:
				break;
		}
		return pulling;
	}
}
