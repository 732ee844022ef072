package com.minenix;

import android.app.Activity;
import android.content.Intent;

import com.minenix.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric as the launcher would: SplashActivity from the MAIN/LAUNCHER
 * intent, then each activity that the screen reached starts, and prints the screen reached.
 */
public class AppLauncher extends AppTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = start(SplashActivity.class, intent);
        pass(2500);
        screen = next(screen);
        pass(1000);
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Texts shown: " + texts(screen.getWindow().getDecorView()));
    }
}
