/*
 * Runs the settings panel for the screen filter. On first launch it hands off to GuideActivity.
 * Otherwise it builds a small panel that hosts either a FilterFragment or a ShareRateFragment,
 * plus a menu with boot-start and sleep-palette switches. onCreate migrates stored preferences,
 * starts the remote filter service and registers a receiver for dialog broadcasts. onResume binds
 * to the service or re-registers the IRemoteCallback, and onPause unregisters it, so the callback
 * is only attached while the screen is visible. Back presses and unconsumed touches may first open
 * overlay-permission tips or a background-permission guide before the activity closes.
 */
package protect.eye.filterv;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Map;

import protect.eye.filterv.config.ConfigManager;
import protect.eye.filterv.net.DebugFlags;
import protect.eye.filterv.service.BootBroadCastNew;
import protect.eye.filterv.service.CallbackNotifier;
import protect.eye.filterv.service.FilterOverlay;
import protect.eye.filterv.service.IRemoteCallback;
import protect.eye.filterv.service.IRemoteService;
import protect.eye.ui.fragment.FilterFragment;
import protect.eye.ui.fragment.ShareRateFragment;
import protect.eye.update.UpdateChecker;
import protect.eye.util.DialogHelper;
import protect.eye.util.PermissionChecker;
import protect.eye.util.PrefStore;
import protect.eye.util.PrefsReader;
import protect.eye.util.ReportScheduler;
import protect.eye.util.RomUtils;
import protect.eye.util.ShareConfig;
import protect.eye.rom.background.BackgroundManager;
import protect.eye.rom.background.OppoBackgroundHelper;
import protect.eye.rom.background.VivoPowerHelper;

public class ConfigActivity extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout menuOverlay;
	private RelativeLayout mainPanel;
	private LinearLayout menuLayout;
	private TextView titleView;
	private ImageView backButton;
	private ImageView closeButton;
	private ImageView menuButton;
	/**
	 * Tracks whether the menu is open so that toggleMenu knows which way to go; only showMenu and
	 * hideMenu change it.
	 */
	private boolean menuVisible = false;

	private LinearLayout shareLayout;

	private LinearLayout helpSleepLayout;
	private ImageView helpSleepIcon;
	private LinearLayout bootAutoLayout;
	private ImageView bootAutoIcon;

	/**
	 * Mirrors the "bootAuto" preference. initViews loads it with default false, and each boot-auto
	 * click flips it and writes it back.
	 */
	private boolean bootAuto = true;
	/**
	 * When this is set before the next onResume, that call broadcasts clean mode on, marks
	 * "tempCleanMode" and finishes instead of binding the service.
	 */
	private boolean pendingCleanMode = false;
	private boolean pendingFinish = false;
	/**
	 * Package-visible. When it is true, onCreate skips showStartupDialog.
	 */
	boolean permissionDialogShown = false;
	/**
	 * Limits the update check to the first focus change after onCreate.
	 */
	private boolean isFirstFocused = true;
	/**
	 * 0 means the filter view and 1 the share view; onBackPressed uses it to decide between
	 * returning to the filter view and closing.
	 */
	private int currentMode = 0;

	private BroadcastReceiver miDialogReceiver;
	private FilterFragment filterFragment;
	private ShareRateFragment shareFragment;

	private FragmentManager fm;

	/**
	 * onResume binds the service while this is null, and otherwise re-registers the callback on
	 * it.
	 */
	IRemoteService service = null;
	private ServiceConnection conn = new ConfigServiceConnection(this);

	/**
	 * This preference is written true by GuideActivity; while it is false, onCreate takes the
	 * first-run path to the guide.
	 */
	public static String startedKey = "started2";

	IRemoteCallback callback = new ConfigServiceCallback(this);


	/**
	 * Hides both fragments, then shows the one for the mode. It reuses an instance the
	 * FragmentManager holds under the mode's tag, or adds a new one into filterfragment_layout.
	 * Any mode other than 0 or 1 leaves both hidden. Callers swap the menu and back buttons
	 * themselves.
	 */
	private void switchMode(int mode) {
		FragmentTransaction ft = fm.beginTransaction();
		hideFragments(ft);
		currentMode = mode;
		switch (mode) {
		case 0:
			titleView.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			filterFragment = (FilterFragment) fm.findFragmentByTag("frag_tag_mainseekbar");
			if (filterFragment != null) {
				ft.show(filterFragment);
			} else {
				filterFragment = new FilterFragment();
				ft.add(R.id.filterfragment_layout, filterFragment, "frag_tag_mainseekbar");
			}
			break;
		case 1:
			titleView.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.INVISIBLE);
			shareFragment = (ShareRateFragment) fm.findFragmentByTag("frag_tag_share");
			if (shareFragment != null) {
				ft.show(shareFragment);
			} else {
				shareFragment = new ShareRateFragment();
				ft.add(R.id.filterfragment_layout, shareFragment, "frag_tag_share");
			}

			break;
		}
		ft.commit();
	}


	/**
	 * Null fields are fragments not created yet (initViews takes a share fragment the manager
	 * restored), so there is nothing to hide.
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (filterFragment != null)
			ft.hide(filterFragment);
		if (shareFragment != null)
			ft.hide(shareFragment);
	}

    /**
     * Changes the index only while "isfirst" is still true (default true). 2 to 4 are kept, 5→4,
     * 6→5, 7→0, 8→1, and any other value becomes -1. When "isfirst" is false, the input is
     * returned unchanged. Example: 6 becomes 5, and mapColorIndex then turns that into 2.
     */
    private int convertLegacyIndex(int color) {
        try {
            if (PrefStore.getBoolean("isfirst", true)) {
                switch (color) {
                    case 2:
                    case 3:
                    case 4:
                        break;
                    case 5:
                        color = 4;
                        break;
                    case 6:
                        color = 5;
                        break;
                    case 7:
                        color = 0;
                        break;
                    case 8:
                        color = 1;
                        break;
                    default:
                        color = -1;
                        break;
                }
            }
        } catch (Exception e2) {
        }
		return color;
	}

	private void convertDataVersion(Context context) {
		// The migration runs only while the stored data version is below 2.4. After it runs, the
		// version is set to the app version, so later launches skip it once that is 2.4 or higher.
		if (PrefStore.getFloat("convertDataVer", 0.0f) < 2.4) {
			if (PrefStore.getFloat("lastVersion", 0.0f) < 2.3) {
				// The default -1 means absent, so a missing count or a count of 0 is not moved.
				// Once "filtercount" is written, migrateOldPreferences returns early because that
				// key now exists.
				if (PrefStore.getInt("100FilterCount", -1) > 0) {
					PrefStore.putInt("filtercount", PrefStore.getInt("100FilterCount", -1));
					PrefStore.remove("100FilterCount");
				}
				migrateOldPreferences();
				PrefStore.putBoolean("canNotifyShare", false);
			}
			// Must run before convertDataVer is overwritten, because migrateColor reads that same
			// key to decide whether to remap.
			migrateColor();
			PrefStore.putFloat("convertDataVer", RomUtils.getAppVersion(context));
		}
	}

	/**
	 * Updates only the local fragment and does nothing before switchMode has created it.
	 */
	private void setSleepPalette(boolean sleepPalette) {
		if (filterFragment != null) {
			filterFragment.updateSleepPalette(sleepPalette);
		}
	}

    /**
     * Maps 1→3, 2→1, 4→4 and 5→2. Every other input, including 0, 3 and -1, gives -1. Example: a
     * legacy 8 becomes 1 through convertLegacyIndex, then 3 here.
     */
    private int mapColorIndex(int color) {
        switch (color) {
            case 1:
                return 3;
            case 2:
                return 1;
            case 4:
                return 4;
            case 5:
                return 2;
            default:
                return -1;
        }
	}

	/**
	 * Flips "isHelpSleeping" and its icon, then pushes whether the sleep palette applies now to the
	 * fragment and the service whichever way the flag went.
	 */
	final void toggleHelpSleeping() {
		if (!PrefStore.getBoolean("isHelpSleeping", false)) {
			helpSleepIcon.setImageDrawable(getResources().getDrawable(R.drawable.switchon));
			PrefStore.putBoolean("isHelpSleeping", true);
			MobclickAgent.onEvent(this, "helpSleepingOn");
		} else {
			helpSleepIcon.setImageDrawable(getResources().getDrawable(R.drawable.switchoff));
			PrefStore.putBoolean("isHelpSleeping", false);
			MobclickAgent.onEvent(this, "helpSleepingOff");
		}
		// Decides by FilterOverlay.isSleepTime, not by the new flag value. service may still be
		// null here if no connection has been made yet.
		if (FilterOverlay.isSleepTime()) {
			setSleepPalette(true);
			CallbackNotifier.setSleepPalette(service, true);
		} else {
			setSleepPalette(false);
			CallbackNotifier.setSleepPalette(service, false);
		}
	}

	/**
	 * Returns true only when handleBackgroundPermission showed a guide just now. When no guide
	 * applies, it records "hasSetBackGroundManager" so later calls skip the check. A set
	 * "hasSetVivoPowerManager" also counts as done. Any exception yields false, which lets the
	 * caller close.
	 */
	private boolean ensureBackgroundPermission() {
		boolean grantedBackgroundPermission = false;
		try {
			if (PrefStore.getBoolean("hasSetVivoPowerManager", false)) {
				PrefStore.putBoolean("hasSetBackGroundManager", true);
			}
			if (!PrefStore.getBoolean("hasSetBackGroundManager", false)) {
				if (handleBackgroundPermission(false)) {
					grantedBackgroundPermission = true;
				} else {
					PrefStore.putBoolean("hasSetBackGroundManager", true);
				}
			}
		} catch(Exception e) {
		}
		return grantedBackgroundPermission;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_overlay:
			hideMenu();
			break;
		case R.id.config_close_btn:
			finish();
			break;
		case R.id.config_menu:
			toggleMenu();
			break;
		// Hides the menu, shows the share view and replaces the menu button with a back button;
		// "config_back" undoes all three.
		case R.id.filter_share:
			MobclickAgent.onEvent(this, "click_share");
			hideMenu();
			switchMode(1);

			menuButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			break;
		case R.id.config_back:
			switchMode(0);
			menuButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.filter_boot_auto:
			// The icon is picked from the old value before the flip, so a true bootAuto shows
			// switchoff, matching the new false state.
			int resId = R.drawable.switchon;
			if (bootAuto) {
				resId = R.drawable.switchoff;
			}
			bootAutoIcon.setImageDrawable(getResources().getDrawable(resId));
			bootAuto = !bootAuto;
			PrefStore.putBoolean("bootAuto", bootAuto);

			if (bootAuto) {
				MobclickAgent.onEvent(this, "click_power_boot");
			} else {
				MobclickAgent.onEvent(this, "click_stop_power_boot");
			}

			break;
		case R.id.filter_help_sleeping:
			// The first time sleep help is turned on, the night-prompt dialog asks first, with
			// NightDialogListener handling the answer. Turning it off, or turning it on after the
			// prompt was shown, toggles directly.
			if (!PrefStore.getBoolean("isHelpSleeping", false) && !PrefStore.getBoolean("hasShownProtectNightDialog", false)) {
				DialogHelper.createConfirmDialog(this, getString(R.string.dialog_night_prompt), getString(R.string.tempclean_deny), getString(R.string.tempclean_allow), new NightDialogListener(this));
			} else {
				toggleHelpSleeping();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come first, because the migration, the constants and every flag read below go
		// through PrefStore.
		PrefStore.init(getApplicationContext());
		convertDataVersion(this);
		initConstants();
		// First-run path: it still calls super.onCreate as the framework requires, defaults
		// "bootAuto" to true, opens the guide in a new task and finishes without ever setting a
		// content view.
		if (!PrefStore.getBoolean(startedKey, false)) {
			super.onCreate(savedInstanceState);
			PrefStore.putBoolean("bootAuto", true);
			if (!PrefStore.getBoolean(startedKey, false)) {
				Intent guideIntent = getGuideIntent();
				if (guideIntent != null) {
					guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(guideIntent);
					finish();
				}
			}
			return;
		}
        // The guide publishes itself in a static field; closing it here keeps it from remaining
        // behind the panel.
        if (GuideActivity.instance != null) {
            GuideActivity.instance.finish();
        }

		// Must come before setContentView adds content, otherwise the platform rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered only on this path and unregistered in onDestroy; the first-run path leaves
		// the field null.
		miDialogReceiver = new MiDialogReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("show.miDialog.filterv");
		filter.addAction("show.mzDialog.filterv");
		filter.addAction("show.huaweiDialog.filterv");
		registerReceiver(miDialogReceiver, filter);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_config);
        initViews();
		isFirstFocused = true;
		PrefStore.putBoolean("tempCleanMode", false);

		// The static flag keeps repeated panel launches in the same process from starting the
		// service again. setPackage makes the intent explicit to this app.
		if (!BootBroadCastNew.serviceStarted) {
			BootBroadCastNew.serviceStarted = true;
			Intent intent1 = new Intent("protect.eye.filterv.REMOTE_SERVICE");
			intent1.putExtra("Hand2Service", true);
			intent1.setPackage(getPackageName());
			startService(intent1);
		}
		ReportScheduler.scheduleEventUpload(this);
		ReportScheduler.scheduleEventValueUpload(this);

		// Only users with a recorded earlier version (lastVersion above 0) get the startup dialog.
		if (!permissionDialogShown) {
			if (PrefStore.getBoolean(startedKey, false)) {
				if (PrefStore.getFloat("lastVersion", 0.0f) > 0) {
					showStartupDialog();
				}
			}
		}
	}

	final void showStartupDialog() {
		// The dialog appears only when RomUtils.isMiuiHomeDefault holds and PermissionChecker
		// reports the permission missing; ConfigActionListener handles the choice.
		if (RomUtils.isMiuiHomeDefault(this) && !PermissionChecker.hasPermission(this)) {
			DialogHelper.createConfirmDialog(this, getResources().getString(R.string.dialog_xiaomi_title), getResources().getString(R.string.dialog_xiaomi_deny), getResources().getString(R.string.dialog_xiaomi_allow), new ConfigActionListener(this));
		} 
	}

	final void showHuaweiPermissionDialog() {
		// Keeps appearing until "huaweiFloatWinPermi" is set. It offers a single positive button,
		// handled by HuaweiPermissionListener.
		if (!PrefStore.getBoolean("huaweiFloatWinPermi", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.dialog_xiaomi_title));
			builder.setMessage(R.string.dialog_huawei_text);
			builder.setPositiveButton(getResources().getString(R.string.dialog_xiaomi_allow), new HuaweiPermissionListener(this));
			builder.create().show();
		}
	}

	@Override
	protected void onPause() {
		try {
			if (service != null) {
				// Pairs with registerCallback in onResume, so the callback is only registered
				// while the screen is in front.
				service.unregisterCallback(callback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onPause();

		MobclickAgent.onPageEnd("ConfigActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Each early-exit branch still calls super.onResume, because the framework requires that
		// call even when the activity is finishing.
		if (pendingCleanMode) {
			sendBroadcast(new Intent("change.cleanmode.filterv").putExtra("flag", true));
			PrefStore.putBoolean("tempCleanMode", true);
			finish();
			pendingCleanMode = false;
			super.onResume();
			return;
		} else if (pendingFinish) {
			finish();
			pendingFinish = false;
			super.onResume();
			return;
		}
		// "times" is missing only on the first resume after install. This writes 0 and opens
		// XiaoMiActivity once when RomUtils.isMiuiHomeDefault holds.
		if (!PrefStore.hasEntry("times")) {
			PrefStore.putInt("times", 0);
			Intent intent = null;
			if (RomUtils.isMiuiHomeDefault(this)) {
				intent = getXiaoMiIntent();
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
		if (service == null) {
			Intent intent = new Intent("protect.eye.filterv.REMOTE_SERVICE");
			intent.setPackage(getPackageName());
			// BIND_AUTO_CREATE creates the service if it is not running; the broadcast then turns
			// clean mode off.
			bindService(intent, conn, Context.BIND_AUTO_CREATE);
			sendBroadcast(new Intent("change.cleanmode.filterv").putExtra("flag", false));
		} else {
			try {
				if (service != null)
					service.registerCallback(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		super.onResume();
		// Makes the status bar fully transparent.
		RomUtils.setStatusBarColor(this, Color.parseColor("#00000000"));

		MobclickAgent.onPageStart("ConfigActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Null on the first-run path, which never registers the receiver.
		if (miDialogReceiver != null) {
			unregisterReceiver(miDialogReceiver);
		}
		try {
			// Also when the connection never came or was lost; the first-run path never bound,
			// and its unbind throws and is swallowed.
			unbindService(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In share mode, back returns to the filter view instead of leaving.
		if (currentMode == 1) {
			switchMode(0);
			menuButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.INVISIBLE);
		} else {
			// On API 23 and above, the tips screen opens while "hasShowTips" is unset and overlay
			// permission is missing. The panel closes only when no background guide was shown just
			// now.
			if (Build.VERSION.SDK_INT >= 23
					&& !PrefStore.getBoolean("hasShowTips", false)
					&& !FilterOverlay.hasOverlayPermission(this)) {
				startActivity(new Intent(this, TipsActivity.class));
			}

			if (!ensureBackgroundPermission()) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			toggleMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity receives only touches no view consumed. Every ACTION_DOWN is consumed here,
		// running the same permission checks as back but closing with the popup animation.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Build.VERSION.SDK_INT >= 23
					&& !PrefStore.getBoolean("hasShowTips", false)
					&& !FilterOverlay.hasOverlayPermission(this)) {
				startActivity(new Intent(this, TipsActivity.class));
			}

			if (!ensureBackgroundPermission()) {
				finish();
				overridePendingTransition(R.anim.popup_exit, R.anim.popup_out);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@TargetApi(11)
	private void showMenu() {
		// The overlay turns visible together with the menu, so a tap outside the menu reaches the
		// overlay's click handler and closes the menu.
		menuLayout.setVisibility(View.VISIBLE);
		menuVisible = true;
		menuOverlay.setVisibility(View.VISIBLE);
	}

	@TargetApi(11)
	private void hideMenu() {
		menuLayout.setVisibility(View.INVISIBLE);
		menuVisible = false;
		menuOverlay.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shared by the menu button and the hardware menu key; only opening the menu is logged.
	 */
	private void toggleMenu() {
		if (menuVisible) {
			hideMenu();
		} else {
			MobclickAgent.onEvent(this, "click_menu");
			showMenu();
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.config_title);

		menuOverlay = (RelativeLayout) findViewById(R.id.menu_overlay);
		menuOverlay.setOnClickListener(this);

		mainPanel = (RelativeLayout) findViewById(R.id.config_panel);
		// The panel gets its own touch listener, separate from the activity's onTouchEvent that
		// handles unconsumed touches.
		mainPanel.setOnTouchListener(new ConfigTouchBlocker(this));

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainPanel.getLayoutParams();
		// Fixes the panel at 320 × 250 dp, converted to pixels for the current density.
		params.width = RomUtils.dpToPx(this, 320.0F);
		params.height = RomUtils.dpToPx(this, 250.0F);
		mainPanel.setLayoutParams(params);

		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		closeButton = (ImageView) findViewById(R.id.config_close_btn);
		closeButton.setOnClickListener(this);
		menuButton = (ImageView) findViewById(R.id.config_menu);
		menuButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.config_back);
		backButton.setOnClickListener(this);

		shareLayout = (LinearLayout) findViewById(R.id.filter_share);
		shareLayout.setOnClickListener(this);

		helpSleepLayout = (LinearLayout) findViewById(R.id.filter_help_sleeping);
		helpSleepLayout.setOnClickListener(this);
		helpSleepIcon = (ImageView) findViewById(R.id.filter_help_sleeping_icon);
		int resId = R.drawable.switchon;
		if (!PrefStore.getBoolean("isHelpSleeping", false)) {
			resId = R.drawable.switchoff;
		}
		helpSleepIcon.setImageDrawable(getResources().getDrawable(resId));

		bootAutoLayout = (LinearLayout) findViewById(R.id.filter_boot_auto);
		bootAutoLayout.setOnClickListener(this);
		bootAutoIcon = (ImageView) findViewById(R.id.filter_boot_auto_icon);
		// Defaults to false here, whereas the first-run path stores true before the guide.
		bootAuto = PrefStore.getBoolean("bootAuto", false);
		int bootAutoResId = R.drawable.switchon;
		if (!bootAuto) {
			bootAutoResId = R.drawable.switchoff;
		}
		bootAutoIcon.setImageDrawable(getResources().getDrawable(bootAutoResId));

		fm = getSupportFragmentManager();
		// Picks up a share fragment the manager restored, so that switchMode(0) hides it.
		// switchMode looks up the filter fragment itself.
		shareFragment = (ShareRateFragment) fm.findFragmentByTag("frag_tag_share");
		switchMode(0);
	}

	private Intent getGuideIntent() {
		return new Intent(this, GuideActivity.class);
	}

	private Intent getXiaoMiIntent() {
		return new Intent(this, XiaoMiActivity.class);
	}

	public static void openPermissionSettings(Context context) {
		Intent intent = new Intent();
		String packageName = "protect.eye.filterv";
		// API 9 and up use the app-details settings screen, or the permission editor when the
		// system property "ro.miui.ui.version.name" reads V6 or V7. Older levels open
		// InstalledAppDetails, with extra key "pkg" on API 8 and the longer key otherwise.
		int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) {
			if ("V6".equals(RomUtils.getSystemProperty("ro.miui.ui.version.name")) || "V7".equals(RomUtils.getSystemProperty("ro.miui.ui.version.name"))) {
				intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
				intent.putExtra("extra_pkgname", packageName);
			} else {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.fromParts("package", packageName, null);
				intent.setData(uri);
			}
		} else {
			final String pkg = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
			intent.setAction("android.intent.action.VIEW");
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(pkg, packageName);
		}
		// Written before the launch, so the flag is set even if the settings screen fails to open.
		PrefStore.putBoolean("miFloatWinPermi", true);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
			context.startActivity(intent);
		}
	}

	/**
	 * Runs on every onCreate, before the first-run check, so the share texts in ShareConfig are
	 * set even when the guide opens.
	 */
	private void initConstants() {
		ShareConfig.wxAppId = "";
		ShareConfig.defaultFbLink = "【分享】護眼寶過濾版，也用更舒適 https://play.google.com/store/apps/details?id=protect.eye.filterv" ;
		ShareConfig.defaultWxLink = "【分享】深夜手机党不可忽视的眼部健康问题  http://www.wandoujia.com/apps/protect.eye.filterv";
		ShareConfig.defaultOtherLink = "EyePro-Filter https://play.google.com/store/apps/details?id=protect.eye.filterv";
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Only the first focus change after onCreate counts, whether focus was gained or lost. It
		// checks for updates only when DebugFlags.isEnabled.
		if (isFirstFocused) {
			boolean needCheckUpdate = DebugFlags.isEnabled(this);
			if (needCheckUpdate) {
				checkUpdate();
			}
		}

		isFirstFocused = false;
	}
	
    /**
     * Tries the helpers in order and shows the first guide that applies. It returns false only
     * when none applies. fromSlide is only passed to VivoPowerHelper.
     */
    private boolean handleBackgroundPermission(boolean fromSlide) {
        boolean b = true;
        if (OppoBackgroundHelper.isOppoTrustInstalled(this)) {
            OppoBackgroundHelper.showOppoTrustDialog(this, new AuthGuideListener(this));
        } else if (VivoPowerHelper.isVivoPowerInstalled(this)) {
            VivoPowerHelper.showVivoPowerDialog(this, fromSlide);
        } else if (BackgroundManager.needsGuide(this)) {
            BackgroundManager.showGuide(this);
        } else {
            b = false;
        }
        return b;
    }
    
	private void checkUpdate() {
		// Runs at most once per distinct day of week. DAY_OF_WEEK (1 to 7) is stored and compared,
		// so a stored 3 blocks any later check on a day that is also 3, even a week later.
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		int lastCheckTime = PrefStore.getInt("checkUpdateDay", -1);
		if (dayOfWeek != lastCheckTime) {
			PrefStore.putInt("checkUpdateDay", dayOfWeek);
			String shouldCheck = ConfigManager.getInstance(this).getValue(this, "country2Update");
			String country = getResources().getConfiguration().locale.getCountry();
			
			// Checks when the remote value "country2Update" contains the locale's country code.
			// Otherwise it checks when "channel2Update" contains the analytics channel, which is
			// cached in ShareConfig on first use.
			if(shouldCheck != null && shouldCheck.contains(country)) {
				new UpdateChecker(this, true).check();
			} else {
				if (ShareConfig.channel == null) {
					ShareConfig.channel = AnalyticsConfig.getChannel(this);
				}
				shouldCheck = ConfigManager.getInstance(this).getValue(this, "channel2Update");
		        if (shouldCheck != null && shouldCheck.contains(ShareConfig.channel)) {
		        	new UpdateChecker(this, true).check();
		        }
			}
		}
	}
	/**
	 * Copies each entry of "user_info" and three further preference files into PrefStore as
	 * strings, never overwriting an existing key, so earlier sources win. A boolean true, for
	 * example, becomes the string "true". It is skipped when "currentWeek" is at least 0,
	 * "user_info" is empty or "filtercount" exists.
	 */
	private void migrateOldPreferences() {
		SharedPreferences sharedPrefs = getSharedPreferences("user_info", 0);
		if (PrefStore.getInt("currentWeek", -1) >= 0 || sharedPrefs.getAll().isEmpty() || PrefStore.hasEntry("filtercount")) {
			return;
		}
		Map<String, ?> values = sharedPrefs.getAll();
		for (String key : values.keySet()) {
			if (!PrefStore.hasEntry(key)) {
				PrefStore.putString(key, String.valueOf(values.get(key)));
			}
		}
		values = PrefsReader.getAllPrefs(this, "child_remind_act_sp");
		for (String key : values.keySet()) {
			if (!PrefStore.hasEntry(key)) {
				PrefStore.putString(key, String.valueOf(values.get(key)));
			}
		}
		values = PrefsReader.getAllPrefs(this, "default_sp");
		for (String key : values.keySet()) {
			if (!PrefStore.hasEntry(key)) {
				PrefStore.putString(key, String.valueOf(values.get(key)));
			}
		}
		values = PrefsReader.getAllPrefs(this, "log");
		for (String key : values.keySet()) {
			if (!PrefStore.hasEntry(key)) {
				PrefStore.putString(key, String.valueOf(values.get(key)));
			}
		}
	}
	// Remaps the stored color index written by older app versions.
	private void migrateColor() {
		int color = PrefStore.getInt("color", 0);
		// The default lastVersion of 0 falls into the below-2.0 branch. Example: lastVersion 1.5,
		// color 5 and isfirst true give 4, then mapColorIndex keeps 4. A version of 2.4 or above
		// keeps the color as stored, and the value is written back in every case.
		if (PrefStore.getFloat("convertDataVer", 0.0f) < 2.4) {
			if (PrefStore.getFloat("lastVersion", 0.0f) < 2.4 && PrefStore.getFloat("lastVersion", 0.0f) >= 2.0){
				color = mapColorIndex(color);
			} else if (PrefStore.getFloat("lastVersion", 0.0f) < 2.0) {
				color = mapColorIndex(convertLegacyIndex(color));
			}
		}
		PrefStore.putInt("color", color);
	}

	/**
	 * Needs switchMode(0) to have set filterFragment before a click arrives.
	 */
	public void doClick(View v) {
		if (v != null) {
			filterFragment.doClick(v);
		}
	}
}
