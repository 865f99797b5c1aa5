/*
 * Screen that leads the user to grant a permission. Both clickable rows call
 * ConfigActivity.openPermissionSettings. The underlined status text and the back key each send the
 * trigger and "show.miDialog.filterv" broadcasts and return to ConfigActivity. One second after
 * creation the activity sends the trigger broadcast once. On each resume it shows a done message
 * when PrefStore's "miFloatWinPermi" flag is true.
 */
package protect.eye.filterv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import protect.eye.util.PrefStore;

public class XiaoMiActivity extends Activity {

	Handler mHandler = new Handler();
	TextView mStatusText;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaomi);
		// PrefStore must be initialised here, before onResume reads from it.
		PrefStore.init(getApplicationContext());

		mHandler.postDelayed(new TriggerBroadcastTask(this), 1000);

		findViewById(R.id.permission_authorize).setOnClickListener(new XiaoMiFirstClickListener(this));
		findViewById(R.id.permission_step1).setOnClickListener(new XiaoMiSecondClickListener(this));

		mStatusText = (TextView) findViewById(R.id.permission_status_textview);
		mStatusText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mStatusText.getPaint().setAntiAlias(true);
		mStatusText.setOnClickListener(new XiaoMiDialogClickListener(this));
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(XiaoMiActivity.this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		sendBroadcast(new Intent("triggle.protect.filterv"));
		sendBroadcast(new Intent("show.miDialog.filterv"));
		startActivity(new Intent(XiaoMiActivity.this, ConfigActivity.class));
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// The text changes only when the flag is true; otherwise the layout's original text stays.
		boolean has = PrefStore.getBoolean("miFloatWinPermi", false);
		if (has) {
			mStatusText.setText(getResources().getText(R.string.xiaomi_open_done_tips));
		}
		MobclickAgent.onResume(XiaoMiActivity.this);
		super.onResume();
	}
}
