package protect.eye.ui.views.springIndicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One solid-coloured tab per page of a ViewPager. A tap selects that page while the indicator is
 * clickable, and only asks for a bounce while it is not.
 */
public class SpringIndicator extends LinearLayout {
	/**
	 * Each filter colour's tint at half strength, in page order.
	 */
	private static final int[] COLORS = { Color.rgb(140, 115, 30), Color.rgb(135, 135, 0), Color.rgb(120, 135, 0),
			Color.rgb(165, 12, 0), Color.rgb(25, 25, 0) };
	private ViewPager viewPager;
	private OnIndicatorSelectedListener listener;

	public SpringIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			View tab = new View(getContext());
			tab.setBackgroundColor(COLORS[i]);
			tab.setOnClickListener(new TabClickListener(i));
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnSelected(OnIndicatorSelectedListener l) {
		listener = l;
	}

	private class TabClickListener implements OnClickListener {
		private final int index;

		TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (isClickable()) {
				viewPager.setCurrentItem(index);
				listener.onColorSelected(index);
			} else
				listener.playBounceAnimation();
		}
	}
}
