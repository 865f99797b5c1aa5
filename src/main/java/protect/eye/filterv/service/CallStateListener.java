/*
 * Mirrors telephony call state into FloatWindowService. keepOnScreenOff is set when a call goes
 * off-hook and cleared when the line returns to idle. Ringing only logs and leaves the flag as it
 * was.
 */
package protect.eye.filterv.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class CallStateListener extends PhoneStateListener {
	final FloatWindowService service;


	CallStateListener(FloatWindowService s) {
		service = s;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			service.keepOnScreenOff = false;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.i("FloatWindowService", "TelephonyManager.CALL_STATE_OFFHOOK");
			service.keepOnScreenOff = true;
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			Log.i("FloatWindowService", "TelephonyManager.CALL_STATE_RINGING");
			break;
		default:
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}

};
