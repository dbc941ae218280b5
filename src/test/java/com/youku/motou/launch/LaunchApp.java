package com.youku.motou.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start for a person: {@code mvn -q test-compile exec:java}. Runs {@link AppLauncher}
 * and exits: Robolectric leaves a non-daemon main thread behind.
 */
public class LaunchApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            // Every failure is printed before the summary line.
            System.err.println(failure.getTestHeader() + ": " + failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "App launched OK" : "App launch FAILED");
        // A non-zero status on any failure lets callers tell the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
