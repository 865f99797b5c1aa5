/*
 * Drives the filter control screen: a seek bar for the filter level, an on/off toggle, an
 * auto-level button and, from API 11, a color pager. User actions read and write PrefStore keys
 * (state, filtercount, color, isAuto, isfirst), start FloatWindowService, send the
 * triggle.protect.filterv broadcast and push levels or colors through CallbackNotifier to the
 * bound service. The service reports back through FilterCallback, which posts messages to
 * FilterHandler. ProgressAnimator and ResetProgressTask move the seek bar, and lastTouchTime lets
 * a newer change stop an older animation. onResume binds the service or re-registers the callback,
 * and onPause unregisters it and logs analytics events.
 */
package protect.eye.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import protect.eye.R;
import protect.eye.filterv.service.CallbackNotifier;
import protect.eye.filterv.service.FilterOverlay;
import protect.eye.filterv.service.FloatWindowService;
import protect.eye.filterv.service.IRemoteCallback;
import protect.eye.filterv.service.IRemoteService;
import protect.eye.schedule.AutoFilterPlan;
import protect.eye.schedule.RuleSelector;
import protect.eye.ui.views.SeekBar;
import protect.eye.ui.views.springIndicator.SpringIndicator;
import protect.eye.ui.views.springIndicator.viewpager.ScrollerViewPager;
import protect.eye.util.PrefStore;

public class FilterFragment extends Fragment {
	/**
	 * Shared by the seek listener, which shakes the status text, and by the indicator listener,
	 * which shakes the color name.
	 */
	Animation shakeAnimation;
	SeekBar seekBar;// 创建自定义控件对象
	ImageView toggleButton;
	ImageView autoButton;
	TextView statusText;
	LinearLayout rootLayout;
	Activity activity;
	RuleSelector autoFilterManager;
	/**
	 * Stays -1 until the user picks a color in this fragment instance; onPause logs a color event
	 * only for a picked index.
	 */
	int colorIndex = -1;
	/**
	 * Mirrors the off state shown on screen. It is written by the service callback, the toggle and
	 * the seek listener, and the seek listener reads it to decide whether a drag above 0 should
	 * switch the filter on.
	 */
	boolean filterOff = false;
	/**
	 * The no-argument Handler uses the looper of the thread that constructs the fragment. Message
	 * codes 0, 3 and 4 are interpreted by FilterHandler.
	 */
	Handler handler = new FilterHandler(this);
	/**
	 * Acts as a generation stamp: a running ProgressAnimator keeps stepping only while this value
	 * equals the value it stamped at its start.
	 */
	long lastTouchTime = System.currentTimeMillis();
	/**
	 * Stays null until the service connects and again after a disconnect. CallbackNotifier calls
	 * receive the field as it is, so they can receive null.
	 */
	IRemoteService filterService = null;
	private ServiceConnection serviceConnection = new FilterServiceConnection(this);

	IRemoteCallback filterCallback = new FilterCallback(this);

	/**
	 * Centers text that fits on one line. getLayout is null before the first layout pass, so the
	 * gravity then stays CENTER; text with several lines gets CENTER_VERTICAL and loses horizontal
	 * centering.
	 */
	public static void centerText(TextView t) {
		t.setGravity(Gravity.CENTER);
		if (t.getLayout() != null && t.getLayout().getLineCount() != 1)
			t.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Any index outside 0 to 4, such as -1 or 5, falls through the switch and returns the c0
	 * default.
	 */
	String getColorName(int index) {
		String colorName = getResources().getString(R.string.c0);
		switch (index) {
		case 0:
			colorName = getResources().getString(R.string.c0);
			break;
		case 1:
			colorName = getResources().getString(R.string.c1);
			break;
		case 2:
			colorName = getResources().getString(R.string.c2);
			break;
		case 3:
			colorName = getResources().getString(R.string.c3);
			break;
		case 4:
			colorName = getResources().getString(R.string.c4);
			break;
		}
		return colorName;
	}

	/**
	 * Shows the filter as on when state is true or on the first run. isfirst defaults to true and
	 * is written false only in onDestroy, so the first visit shows the filter on even if state was
	 * never saved.
	 */
	private void refreshFilterState() {
		if (PrefStore.getBoolean("state", false) || PrefStore.getBoolean("isfirst", true)) {
			// The stored level defaults to 45. setFilterCount notifies the service, restarts
			// FloatWindowService and animates the bar toward that level.
			setFilterCount(PrefStore.getInt("filtercount", 45));
			toggleButton.setSelected(true);
			statusText.setText(R.string.action_opened);
            autoButton.setVisibility(View.VISIBLE);
			if (PrefStore.getBoolean("isAuto", false)) {
				autoButton.setSelected(true);
                // While auto mode is on, the seek bar range is locked.
                seekBar.setDisabledRange(true);
			} else {
				autoButton.setSelected(false);
				if (seekBar.isDisabledRange())
					seekBar.setDisabledRange(false);
			}
			filterOff = false;
		} else {
			// Off branch: the bar is zeroed directly rather than animated, and the auto button is
			// hidden.
			toggleButton.setSelected(false);
			rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.control_color_off));
			filterOff = true;
			seekBar.setProgress(0);
			autoButton.setSelected(false);
			statusText.setText(R.string.action_closed);
            autoButton.setVisibility(View.INVISIBLE);
			if (seekBar.isDisabledRange())
				seekBar.setDisabledRange(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_filter, container, false);
		initViews(rootView);
		// activity is assigned only after initViews returns, so code that runs directly inside
		// initViews must not use it.
		activity = getActivity();
		return rootView;
	}

	/**
	 * Because animate is false, the service is notified and FloatWindowService restarted whenever
	 * level is at least 0.
	 */
	public void setFilterCount(int level) {
		setFilterCountWithSave(level, true);
	}

	/**
	 * When notifyService is false the call only animates the bar; callers use this when they send
	 * their own broadcast.
	 */
	public void setFilterCountWithSave(int level, boolean notifyService) {
		applyFilterCount(level, notifyService, false);
	}

	/**
	 * The service is notified and FloatWindowService restarted only when notifyService is set,
	 * animate is off and level >= 0. The seek bar is always animated toward level on a
	 * background thread.
	 */
	public void applyFilterCount(int level, boolean notifyService, boolean animate) {
		if (!animate && notifyService && level >= 0) {
			CallbackNotifier.setLevelAnimated(filterService, level);
			activity.startService(new Intent(getActivity(), FloatWindowService.class).putExtra("auto", false));
		}

		// Restamping lastTouchTime before the new thread starts stops any animator still heading
		// toward an older target; the new animator stamps the field again when it begins.
		lastTouchTime = System.currentTimeMillis();
		new Thread(new ProgressAnimator(this, level)).start();
	}

	private SpringIndicator indicator;
	private ScrollerViewPager viewPager;

	public void initViews(View view) {
		indicator = (SpringIndicator) view.findViewById(R.id.indicator_main);
		viewPager = (ScrollerViewPager) view.findViewById(R.id.vp_color);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		toggleButton = (ImageView) view.findViewById(R.id.button_toggle_all);
		autoButton = (ImageView) view.findViewById(R.id.button_auto);
		rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
		statusText = (TextView) view.findViewById(R.id.status_text);
		colorNameText = (TextView) view.findViewById(R.id.color_name);

		// Moves the view 20 px right and back. Each run lasts 100 ms, and 10 reversed repeats make
		// 11 runs, about 1.1 s in total.
		shakeAnimation = new TranslateAnimation(0, 20, 0, 0);
		shakeAnimation.setDuration(100);
		shakeAnimation.setRepeatCount(10);
		shakeAnimation.setRepeatMode(Animation.REVERSE);

		// The color pager is used only on API 11 and above. Older devices hide all color controls,
		// and updateSleepPalette does nothing there.
		if (Build.VERSION.SDK_INT >= 11) {
			viewPager.setAdapter(new ColorPagerAdapter(this));
			viewPager.initScroller();
			indicator.setViewPager(viewPager);
			indicator.setClickable(true);
			// A negative stored color is clamped to page 0. Passing false to setCurrentItem jumps
			// to the page without a smooth scroll.
			int pager_color = PrefStore.getInt("color", 0);
			if (pager_color < 0)
				pager_color = 0;
			viewPager.setCurrentItem(pager_color, false);
			colorNameText.setText(getColorName(pager_color));
			centerText(colorNameText);
			indicator.setOnSelected(new IndicatorSelectionListener(this));
			updateSleepPalette(FilterOverlay.isSleepTime());
		} else {
			indicator.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			colorNameText.setVisibility(View.GONE);
		}

		// The seek listener is attached on every API level, unlike the color controls.
		seekBar.setOnSeekBarChangeListener(new FilterSeekListener(this));
	}

	TextView colorNameText;

	/**
	 * true means the sleep palette: the indicator stops taking clicks and a tip replaces the color
	 * name.
	 */
	public void updateSleepPalette(boolean sleepPalette) {
		if (Build.VERSION.SDK_INT >= 11) {
			if (sleepPalette) {
				indicator.setClickable(false);
				colorNameText.setText(R.string.multiple_color_filter_tip);
				centerText(colorNameText);
			} else {
				indicator.setClickable(true);
				colorNameText.setText(getColorName(PrefStore.getInt("color", 0)));
				centerText(colorNameText);
			}
		}
	}

	/**
	 * Handles the auto and toggle buttons. It is also called directly with autoButton from the
	 * toggle-on path and from IndicatorSelectionListener to switch auto mode on.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.button_auto:
			if (!autoButton.isSelected()) { // 若自动调节未开启
				// Turning auto on locks the range. If a schedule rule is currently triggered, its
				// level is applied through setFilterCount, which also notifies the service.
				seekBar.setDisabledRange(true);

				if (autoFilterManager == null)
					autoFilterManager = new RuleSelector();
				AutoFilterPlan scheduleRule = autoFilterManager.findTriggeredRule(false);
				if (scheduleRule != null) {
					setFilterCount(scheduleRule.getLevel()); // 设置亮度
				}

				autoButton.setSelected(true); // 变成√
				PrefStore.putBoolean("isAuto", true);

				// 如果滤镜没打开，立即打开
				if (!PrefStore.getBoolean("state", false)) {
					getActivity().sendBroadcast(new Intent("triggle.protect.filterv").putExtra("isFromSrv", false));
				}

			} else {
				if (seekBar.isDisabledRange())
					seekBar.setDisabledRange(false);
				autoButton.setSelected(false);
				PrefStore.putBoolean("isAuto", false);
			}
			// Both branches show the opened text and restart FloatWindowService with auto set to
			// false.
			statusText.setText(R.string.action_opened);
			getActivity().startService(new Intent(getActivity(), FloatWindowService.class).putExtra("auto", false));
			break;

		case R.id.button_toggle_all:
			if (toggleButton.isSelected()) {
				// Turning off: updateLastTouchTime stops a running ProgressAnimator loop.
				// ResetProgressTask then zeroes the bar 25 ms later through a new Handler.
				seekBar.setEnabled(false);
				updateLastTouchTime();
				toggleButton.setSelected(false);
				rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.control_color_off));
				filterOff = true;
				statusText.setText(R.string.action_closed);
				getActivity().sendBroadcast(new Intent("triggle.protect.filterv").putExtra("isFromSrv", false).putExtra("notGradual", false));
				autoButton.setSelected(false);
                autoButton.setVisibility(View.INVISIBLE);
				new Handler().postDelayed(new ResetProgressTask(this), 25);
			} else {
				seekBar.setEnabled(true);
				toggleButton.setSelected(true);
				statusText.setText(R.string.action_opened);
                autoButton.setVisibility(View.VISIBLE);
				// The bar restarts from 0 so that the animation climbs to the stored level.
				seekBar.setProgress(0);
				rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.activity_bg));
				// If auto mode is on or the stored level is 0, auto mode is switched on through
				// doClick unless already selected, and that path broadcasts when state is off.
				// Otherwise the bar animates to the stored level without notifying the service,
				// and the broadcast is sent only when the stored state is off.
				if (PrefStore.getBoolean("isAuto", false) || PrefStore.getInt("filtercount", 45) == 0) {
					if (!autoButton.isSelected()) {
						doClick(autoButton);
					}
				} else {
					setFilterCountWithSave(PrefStore.getInt("filtercount", 45), false);

					if (!PrefStore.getBoolean("state", false)) {
						getActivity().sendBroadcast(new Intent("triggle.protect.filterv").putExtra("isFromSrv", false));
					}
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		refreshFilterState();
		// The first resume binds the service and sends the cleanmode broadcast with flag false.
		// Later resumes with a live connection re-register the callback that onPause removed.
		if (filterService == null) {
			Intent i = new Intent("protect.eye.filterv.REMOTE_SERVICE");
			i.setPackage(activity.getPackageName());
			activity.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			activity.sendBroadcast(new Intent("change.cleanmode.filterv").putExtra("flag", false));
		} else
			try {
				if (filterService != null)
					filterService.registerCallback(filterCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Removes the callback, then logs one of three events: stop when state is false, auto when
		// state and isAuto are both true, free when only state is true. When a color was picked it
		// also logs protect_color_ followed by the index, for example protect_color_2.
		super.onPause();
		try {
			if (filterService != null) {
				filterService.unregisterCallback(filterCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (!PrefStore.getBoolean("state", false)) {
			MobclickAgent.onEvent(activity, "protect_filter_stop");
		} else if (PrefStore.getBoolean("state", false) && PrefStore.getBoolean("isAuto", false)) {
			MobclickAgent.onEvent(activity, "protect_filter_auto");
		} else if (PrefStore.getBoolean("state", false) && !PrefStore.getBoolean("isAuto", false)) {
			MobclickAgent.onEvent(activity, "protect_filter_free");
		}
		if (colorIndex != -1) {
			MobclickAgent.onEvent(activity, "protect_color_" + colorIndex);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing isfirst means later calls to refreshFilterState rely on the state key alone.
		PrefStore.putBoolean("isfirst", false);
		try {
			// Unbinds also when the connection never came or was lost; unbinding what onResume
			// never bound throws, and exceptions from unbinding are swallowed.
			activity.unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Any call also stops a running ProgressAnimator, because the animator's loop checks this
	 * stamp.
	 */
	public void updateLastTouchTime() {
		lastTouchTime = System.currentTimeMillis();
	}

}
