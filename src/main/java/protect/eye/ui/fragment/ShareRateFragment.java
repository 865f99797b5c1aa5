/*
 * Shows share and rate buttons, both handled by onClick through the view id. Share sends
 * ACTION_SEND plain text with a link chosen by the locale's country, and rate opens the market
 * page for this package. Each action logs an analytics event before starting its activity.
 */
package protect.eye.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import protect.eye.R;
import protect.eye.util.ShareConfig;

public class ShareRateFragment extends Fragment implements OnClickListener {
	
	private Button shareButton;
	private Button rateButton;
	
	private void bindViews(View rootView) {
		shareButton = (Button) rootView.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);
		rateButton = (Button) rootView.findViewById(R.id.rateButton);
		rateButton.setOnClickListener(this);
	}
	
	private void shareApp(Activity activity) {
		MobclickAgent.onEvent(activity, "share");
		// The country code is matched with contains: TW or HK selects getFbShareLink, CN selects
		// getWxShareLink, and any other country keeps getOtherShareLink, which is always fetched
		// first.
		String country = activity.getResources().getConfiguration().locale.getCountry();
		// 非大陆
		String shareUrl = ShareConfig.getOtherShareLink(activity);

		if (country.contains("TW") || country.contains("HK")) {
			// 台湾或者香港
			shareUrl = ShareConfig.getFbShareLink(activity);
		} else if (country.contains("CN")) {
			// 大陆
			shareUrl = ShareConfig.getWxShareLink(activity);
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		intent.setType("text/plain");
		startActivity(intent);
	}

	private void rateApp(Activity activity) {
		try {
			MobclickAgent.onEvent(activity, "good");
			// The market URI uses the package name as its id. Without an app that can handle it,
			// ActivityNotFoundException is caught and a toast is shown instead.
			// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing on this activity.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.install_app_market, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_share_rate, container, false);
		bindViews(rootView);
		return rootView;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		switch(v.getId()) {
			case R.id.shareButton:
				shareApp(getActivity());
				break;
			case R.id.rateButton:
				rateApp(getActivity());
				break;
		}
	}

}
