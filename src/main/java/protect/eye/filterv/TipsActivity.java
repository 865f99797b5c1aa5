/*
 * Shows a tips screen that ConfigActivity opens when overlay permission is missing. For TW, HK and
 * CN country codes it formats tips_text with the app link and name and colours both white; other
 * locales keep the layout's text. The back key is swallowed, so TipsCloseListener or leaving the
 * screen is the only way out, and leaving also ends it because onPause calls finish.
 */
package protect.eye.filterv;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import protect.eye.util.PrefStore;

public class TipsActivity extends Activity {
    private TextView tipsText;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_activity);
        PrefStore.init(this.getApplicationContext());

        // Stays "EN" if reading the locale throws, which selects the untouched layout text.
        String country = "EN";
        try{
            country = getResources().getConfiguration().locale.getCountry();
        } catch(Exception e) {
        }

        boolean isChinese = country.contains("TW") || country.contains("HK") || country.contains("CN");



        tipsText = (TextView) findViewById(R.id.tips_text);

        if(isChinese) {
            String appLink = getString(R.string.tips_app_link);
            String appName = getString(R.string.tips_app_name);
            String original = String.format(getString(R.string.tips_text), appLink,appName);
            int[] index = new int[2];
            // indexOf finds the first occurrence, so the colour covers only that copy of each
            // string.
            index[0] = original.indexOf(appLink);
            index[1] = original.indexOf(appName);

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(original);
            // SPAN_EXCLUSIVE_INCLUSIVE also colours any text later inserted right after each span.
            stringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE),index[0],index[0]+appLink.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE),index[1],index[1]+appName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tipsText.setText(stringBuilder);
        }

        okButton = (Button) findViewById(R.id.tips_ok);
        okButton.setOnClickListener(new TipsCloseListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consuming back keeps the tip open until the button is pressed.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes the tip whenever the user leaves it, so it never waits in the
        // back stack.
        finish();
    }
}
