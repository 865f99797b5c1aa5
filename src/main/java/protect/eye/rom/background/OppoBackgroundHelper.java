/*
 * Offers to add this app to a trust list kept by another package's activity, but only when that
 * activity resolves on the device. showOppoTrustDialog first checks isOppoTrustInstalled and then
 * shows a confirm dialog. On confirm, the OppoTrustCallback runs addOppoTrust, stores a preference
 * flag, and only after that calls the caller's callback. addOppoTrust also sets the shared static
 * trustRequested flag before it tries the launch.
 */
package protect.eye.rom.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import protect.eye.R;
import protect.eye.util.ActionCallback;
import protect.eye.util.DialogHelper;

public class OppoBackgroundHelper {

    /**
     * addOppoTrust sets this to true before it tries the launch, so the flag stays true even when
     * starting the activity throws.
     */
    private static boolean trustRequested = false;

    /**
     * Returns silently without any dialog when the trust activity isn't on the device. On confirm,
     * the dialog runs OppoTrustCallback, then confirmCallback.
     */
    public static void showOppoTrustDialog(final Activity activity, final ActionCallback confirmCallback) {

        if(!isOppoTrustInstalled(activity))
            return;

        DialogHelper.createConfirmDialog(activity,
                activity.getString(R.string.notification_title),
                activity.getString(R.string.notification_desc),
                activity.getString(R.string.notification_btn),
                new OppoTrustCallback(activity) {
                    @Override
                    public void onConfirm() {
                        // The superclass call comes first, so the trust screen is launched and the
                        // preference is written before the caller's follow-up runs.
                        super.onConfirm();
                        confirmCallback.onConfirm();
                    }
                });
    }

    /**
     * Resolves an explicit intent for the trust activity. An empty result list, or any exception
     * from the package manager, gives false.
     */
    public static boolean isOppoTrustInstalled(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.oppo.purebackground",
                    "com.oppo.purebackground.Purebackground_AddTrust_Activity");
            List<ResolveInfo> lstResolve = context.getPackageManager().queryIntentActivities(intent, 0);
            return lstResolve.size() > 0;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Builds the launch intent with six extras, each a one-element list of strings, so the entries
     * at index 0 together describe this app. Any exception while building or starting is caught
     * and ignored.
     */
    public static void addOppoTrust(Context context) {
        try {
            trustRequested = true;
            Intent intent = new Intent();
            intent.setClassName("com.oppo.purebackground",
                    "com.oppo.purebackground.Purebackground_AddTrust_Activity");
            ArrayList<String> pkg_name_list = new ArrayList<>();
            pkg_name_list.add("protect.eye.filterv");
            intent.putExtra("mPkgNameList", pkg_name_list);
            ArrayList<String> mLabelList = new ArrayList<>();
            mLabelList.add(context.getString(R.string.app_name));
            intent.putExtra("mLabelList", mLabelList);
            ArrayList<String> mUidList = new ArrayList<>();
            mUidList.add("1000");
            intent.putExtra("mUidList", mUidList);
            ArrayList<String> mBgTfcList = new ArrayList<>();
            mBgTfcList.add("0");
            intent.putExtra("mBgTfcList", mBgTfcList);
            ArrayList<String> mToTfcList = new ArrayList<>();
            mToTfcList.add("0");
            intent.putExtra("mToTfcList", mToTfcList);
            ArrayList<String> mInTrustList = new ArrayList<>();
            mInTrustList.add("true");
            intent.putExtra("mInTrustList", mInTrustList);
            // NEW_TASK lets the launch work when the given Context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
