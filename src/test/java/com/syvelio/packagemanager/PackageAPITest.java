/*
 * Tests PackageAPI against a PackageService receiver that is registered in a separate package
 * context holding INSTALL_PACKAGES. Each test sends requests through PackageAPI and idles the main
 * looper so that queued broadcasts and their answers are delivered. It then compares the strings
 * that the observer collected. Every check follows such an idle call.
 */
package com.syvelio.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import packageservice.PackageService;

@RunWith(RobolectricTestRunner.class)
public class PackageAPITest {
    /** tinyapp.apk was made by aapt from a manifest that names only this package. */
    private static final String TINY_APP = "com.example.tinyapp";

    /**
     * Each entry is "action retCode packageName". For example, deleting a package that isn't
     * installed gives "1 -1 com.example.absent", since FAILED is -1.
     */
    private final List<String> answers = new ArrayList<>();
    private Context context;
    private Context service;
    private PackageAPI packageAPI;

    /** The package service runs as a system app of its own, holding INSTALL_PACKAGES. */
    @Before
    public void setUp() throws PackageManager.NameNotFoundException {
        context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.packageservice";
        info.requestedPermissions = new String[] {Manifest.permission.INSTALL_PACKAGES};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // The shadow package manager must know the service package, or createPackageContext on the
        // next line throws NameNotFoundException.
        shadowOf(context.getPackageManager()).installPackage(info);
        service = context.createPackageContext(info.packageName, 0);
        // The receiver keeps its installed set in memory, and each test builds a new one, so every
        // test starts with nothing installed.
        service.registerReceiver(new PackageService(service), PackageService.filter());
        packageAPI = new PackageAPI(context);
        packageAPI.setOnPMObserver((action, retCode, packageName) ->
                answers.add(action + " " + retCode + " " + packageName));
    }

    private void installTinyApp() {
        // The service reads this path with getPackageArchiveInfo and answers with the package name
        // found in the archive, not with anything taken from the Uri.
        packageAPI.Install(Uri.fromFile(new File(getClass().getResource("/tinyapp.apk").getPath())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installAnswersWithThePackageName() {
        installTinyApp();
        assertEquals(List.of("0 0 " + TINY_APP), answers);
    }

    @Test
    public void deleteAnswersZeroOnlyForAnInstalledPackage() {
        installTinyApp();
        packageAPI.Delete(TINY_APP);
        packageAPI.Delete("com.example.absent");
        shadowOf(Looper.getMainLooper()).idle();
        // The install answer comes first. The delete answers code 0 because the name was in the
        // installed set. The absent package gets FAILED because removing it from the set returns
        // false.
        assertEquals(List.of("0 0 " + TINY_APP, "1 0 " + TINY_APP,
                "1 " + PackageService.FAILED + " com.example.absent"), answers);
    }

    @Test
    public void deleteAllAnswersForEachInstalledPackage() {
        installTinyApp();
        packageAPI.DeleteAll();
        shadowOf(Looper.getMainLooper()).idle();
        // DELETE_ALL sends one RET_DELETE answer per installed package and then empties the set,
        // so only TINY_APP is answered here.
        assertEquals(List.of("0 0 " + TINY_APP, "1 0 " + TINY_APP), answers);
    }

    @Test
    public void answersForAnotherSenderOrFromAnAppWithoutThePermissionAreDropped() {
        // This answer comes from the service context but names another sender. The second one
        // names this app but is sent from the app's own context, which lacks INSTALL_PACKAGES.
        Intent answer = new Intent("PackageService.RETURN_INSTALL");
        answer.putExtra("package_sender", "com.example.other");
        service.sendBroadcast(answer);
        Intent fromAnApp = new Intent("PackageService.RETURN_INSTALL");
        fromAnApp.putExtra("package_sender", context.getPackageName());
        context.sendBroadcast(fromAnApp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), answers);
    }

    @Test
    public void nothingReachesTheObserverAfterRelease() {
        // The service still installs the package after release, but the observer must get no
        // answer for it.
        packageAPI.release();
        installTinyApp();
        assertEquals(List.of(), answers);
    }
}
