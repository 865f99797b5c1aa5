package protect.eye.ui.views.springIndicator.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes always scroll for a fixed time.
 */
public class ScrollerViewPager extends ViewPager {

	public ScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Swaps ViewPager's private scroller for one that takes 300 ms per page change.
	 */
	public void initScroller() {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(getContext()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, 300);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
