package com.brivaria.ocm_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * The start (README: mvn -B test -Pstart): runs the shop's server stand-in, then launches the app
 * from the manifest's launcher activity through its Application class, under Robolectric as its
 * host, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShopServer server = new ShopServer(Paths.get(System.getProperty("shop.data", "stubs/shop-server/shop.json")));
        server.start(Integer.getInteger("shop.port", 8080));
        System.out.println("Shop server stand-in: " + server.baseUrl());
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = AppDriver.start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
            // The walk stops after ten screens even if screens keep starting one another, and
            // stops earlier when follow returns null.
            for (int i = 0; screen != null && i < 10; i++) {
                System.out.println("Screen: " + AppDriver.describe(screen));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                screen = AppDriver.follow();
            }
        } finally {
            server.stop();
        }
    }
}
