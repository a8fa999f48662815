package com.syvelio.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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

    private final List<String> answers = new ArrayList<>();
    private Context context;
    private PackageAPI packageAPI;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new PackageService(), PackageService.filter());
        packageAPI = new PackageAPI(context);
        packageAPI.setOnPMObserver((action, retCode, packageName) ->
                answers.add(action + " " + retCode + " " + packageName));
    }

    private void installTinyApp() {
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
        assertEquals(List.of("0 0 " + TINY_APP, "1 0 " + TINY_APP,
                "1 " + PackageService.FAILED + " com.example.absent"), answers);
    }

    @Test
    public void deleteAllAnswersForEachInstalledPackage() {
        installTinyApp();
        packageAPI.DeleteAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0 0 " + TINY_APP, "1 0 " + TINY_APP), answers);
    }

    @Test
    public void answersForAnotherSenderAreDropped() {
        Intent answer = new Intent("PackageService.RETURN_INSTALL");
        answer.putExtra("package_sender", "com.example.other");
        answer.putExtra("package_name", TINY_APP);
        context.sendBroadcast(answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), answers);
    }

    @Test
    public void nothingReachesTheObserverAfterRelease() {
        packageAPI.release();
        installTinyApp();
        assertEquals(List.of(), answers);
    }
}
