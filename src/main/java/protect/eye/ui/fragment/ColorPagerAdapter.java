/*
 * Supplies the color pager with five blank placeholder pages, one for each color index 0 to 4 that
 * getColorName names. Each page is a plain View created in the fragment's activity and serves as
 * its own page key.
 */
package protect.eye.ui.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class ColorPagerAdapter extends PagerAdapter {
	final FilterFragment fragment;

	ColorPagerAdapter(FilterFragment frag) {
		fragment = frag;
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = new View(fragment.activity);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
