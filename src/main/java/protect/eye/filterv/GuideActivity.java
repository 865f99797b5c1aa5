/*
 * Shows the first-run guide. It loads the remote config, stores device info when
 * Shell.versionChanged reports a version change, and writes the started key that stops
 * ConfigActivity from redirecting here. It publishes itself in the static instance so
 * ConfigActivity can finish it, and back opens ConfigActivity instead of just leaving.
 */
package protect.eye.filterv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.stericson.shell.Shell;

import protect.eye.filterv.config.ConfigManager;
import protect.eye.util.PrefStore;
import protect.eye.util.RomUtils;

public class GuideActivity extends Activity {
	boolean started = false;

	/**
	 * Asks the launcher through a broadcast to add a shortcut that opens ConfigActivity.
	 */
	public void createShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.limit_filter_icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent intent = new Intent(this, ConfigActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}

	static public Activity instance;

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, ConfigActivity.class));
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_guide);
		PrefStore.init(this.getApplicationContext());
		instance = this;
		ConfigManager.getInstance(this).loadRemoteConfig(this);
		float currentVersion = RomUtils.getAppVersion(getApplicationContext());
		// The current version is the default, so a first install passes equal versions to
		// Shell.versionChanged.
		float lastAppVersion = PrefStore.getFloat("lastVersion", currentVersion);
		if (Shell.versionChanged(this, currentVersion, lastAppVersion)) {
			Shell.saveDeviceInfo(this, RomUtils.getDeviceInfo(this));
		}
		// Must run before the started key is written below, so it reflects only earlier launches,
		// under either the old or the current key.
		if (PrefStore.hasEntry("started") || PrefStore.hasEntry("started2")) {
			started = true;
		}

		PrefStore.putBoolean(ConfigActivity.startedKey, true);

		View nextButton = findViewById(R.id.guide_next);
		nextButton.setOnClickListener(new GuideNextListener(this));
	}

}
