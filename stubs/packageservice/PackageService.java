// Stand-in for the terminal's package service, a separate system app that no registry serves.
// Whoever plays the terminal makes it in the service app's own context, which holds
// INSTALL_PACKAGES, and registers it there for INSTALL, DELETE and DELETE_ALL; it keeps the
// installed packages in memory and answers each request by broadcast, from that context, to its
// package_sender.
package packageservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.Set;

public class PackageService extends BroadcastReceiver {
    public static final String INSTALL     = "PackageService.INSTALL_PACKAGE";
    public static final String DELETE      = "PackageService.DELETE_PACKAGE";
    public static final String DELETE_ALL  = "PackageService.DELETE_ALL";
    public static final String RET_INSTALL = "PackageService.RETURN_INSTALL";
    public static final String RET_DELETE  = "PackageService.RETURN_DELETE";
    /** The return code of a request that failed: an APK that can't be read, a package not installed. */
    public static final int FAILED = -1;

    private final Set<String> mInstalled = new LinkedHashSet<>();
    private final Context mContext;

    /** @param context the service app's own context, which its answers are sent from */
    public PackageService(Context context) {
        mContext = context;
    }

    /** The actions that the service is registered for. */
    public static IntentFilter filter() {
        IntentFilter filter = new IntentFilter(INSTALL);
        filter.addAction(DELETE);
        filter.addAction(DELETE_ALL);
        return filter;
    }

    @Override
    public void onReceive(Context ignored, Intent intent) {
        Context context = mContext;
        String sender = intent.getStringExtra("package_sender");
        String name = intent.getStringExtra("package_name");
        if (INSTALL.equals(intent.getAction())) {
            Uri uri = Uri.parse(intent.getStringExtra("package_uri"));
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(uri.getPath(), 0);
            if (info == null) {
                answer(context, RET_INSTALL, sender, name, FAILED);
            } else {
                mInstalled.add(info.packageName);
                answer(context, RET_INSTALL, sender, info.packageName, 0);
            }
        } else if (DELETE.equals(intent.getAction())) {
            answer(context, RET_DELETE, sender, name, mInstalled.remove(name) ? 0 : FAILED);
        } else if (DELETE_ALL.equals(intent.getAction())) {
            for (String installed : mInstalled) {
                answer(context, RET_DELETE, sender, installed, 0);
            }
            mInstalled.clear();
        }
    }

    private static void answer(Context context, String action, String sender, String name, int code) {
        Intent answer = new Intent(action);
        answer.putExtra("package_sender", sender);
        answer.putExtra("package_name", name);
        answer.putExtra("return_code", code);
        context.sendBroadcast(answer);
    }
}
