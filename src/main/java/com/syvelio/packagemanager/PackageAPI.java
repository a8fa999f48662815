/*
 * Sends install, delete and delete-all requests to a package service as broadcasts and hands its
 * results to a single observer. The constructor registers a receiver for the two return actions,
 * so each instance must be released once when done. Every request carries this app's package name
 * as the sender extra, and results naming another sender are dropped, so one app does not see
 * replies to another app's requests. Each result reaches the observer as an action code, a return
 * code and a package name.
 */
package com.syvelio.packagemanager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

public class PackageAPI {
    private static final String TAG = "PackageAPI";
    /**
     * Action codes given to the observer; a result whose action matches neither return action is
     * reported as -1.
     */
    private final int ACTION_UNKNOWN = -1;
    private final int ACTION_INSTALL = 0;
    private final int ACTION_DELETE  = 1;

    /**
     * The first three actions are requests this class sends; the two return actions are the only
     * ones the receiver is registered for.
     */
    private static final String INSTALL     = "PackageService.INSTALL_PACKAGE";
    private static final String DELETE      = "PackageService.DELETE_PACKAGE";
    private static final String DELETE_ALL  = "PackageService.DELETE_ALL";
    private static final String RET_INSTALL = "PackageService.RETURN_INSTALL";
    private static final String RET_DELETE  = "PackageService.RETURN_DELETE";
    private static final String EXTRA_SENDER    = "package_sender";
    private static final String EXTRA_NAME      = "package_name";
    private static final String EXTRA_URI       = "package_uri";
    private static final String EXTRA_RETCODE   = "return_code";

    private Context mContext;
    /**
     * Stays null until an observer is set; results that arrive meanwhile are logged and discarded,
     * not queued.
     */
    private OnPMObserver mOnPMObserver  = null;
    private PackageReceiver mPackageReceiver;

    public PackageAPI(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();

        filter.addAction(RET_INSTALL);
        filter.addAction(RET_DELETE);
        mPackageReceiver = new PackageReceiver();
        // Results are taken only from a sender that holds INSTALL_PACKAGES, as the package service
        // must to install apps; any other app could forge them with a matching sender extra.
        context.registerReceiver(mPackageReceiver, filter, Manifest.permission.INSTALL_PACKAGES, null);
    }

    /**
     * Unregisters the receiver from the constructor; a second call makes Android throw
     * IllegalArgumentException, since the receiver is no longer registered.
     */
    public void release() {
        mContext.unregisterReceiver(mPackageReceiver);
    }

    public void setOnPMObserver(OnPMObserver observer) {
        mOnPMObserver = observer;
    }

    public OnPMObserver getOnPMObserver() {
        return mOnPMObserver;
    }

    public void Install(Uri packageUri) {
        Intent installIntent = new Intent();
        installIntent.setAction(INSTALL);
        installIntent.putExtra(EXTRA_SENDER, mContext.getPackageName());
        installIntent.putExtra(EXTRA_URI, packageUri.toString());
        // The URI's path is read as an archive file; if it cannot be parsed, the name extra is
        // left out and the service gets only the URI.
        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(packageUri.getPath(), 0);
        if (packageInfo != null) {
            installIntent.putExtra(EXTRA_NAME, packageInfo.packageName);
        }
        mContext.sendBroadcast(installIntent);
    }

    public void Delete(String packageName) {
        Intent deleteIntent = new Intent();
        deleteIntent.setAction(DELETE);
        deleteIntent.putExtra(EXTRA_SENDER, mContext.getPackageName());
        deleteIntent.putExtra(EXTRA_NAME, packageName);
        mContext.sendBroadcast(deleteIntent);
    }

    /**
     * Carries no package name, so which packages are removed is up to the service.
     */
    public void DeleteAll() {
        Intent deleteAllIntent = new Intent();
        deleteAllIntent.setAction(DELETE_ALL);
        deleteAllIntent.putExtra(EXTRA_SENDER, mContext.getPackageName());
        mContext.sendBroadcast(deleteAllIntent);
    }

    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Rcv return code from PackageService");
            if (mOnPMObserver == null) {
                return;
            }

            // Only handle results of requests sent by this package
            if (!mContext.getPackageName().equals(intent.getStringExtra(EXTRA_SENDER))) {
                return;
            }

            String action = intent.getAction();
            int action_code = ACTION_UNKNOWN;
            if (RET_INSTALL.equals(action)) {
                action_code = ACTION_INSTALL;
            } else if (RET_DELETE.equals(action)) {
                action_code = ACTION_DELETE;
            }
            // getInt yields 0 when the return code extra is absent.
            Log.i(TAG, "Act = " + action_code + ", Ret code = " +
                    intent.getExtras().getInt(EXTRA_RETCODE) + ", packageName = " +
                    intent.getExtras().getString(EXTRA_NAME));

            // With no handler given at registration, this call runs on the main thread.
            mOnPMObserver.onEvent(action_code,
                    intent.getExtras().getInt(EXTRA_RETCODE),
                    intent.getExtras().getString(EXTRA_NAME));
        }
    }
}
