/*
 * Stand-in for the Crashlytics crash-reporting kit, which is not rebuilt here. It reports
 * nothing; WelcomeActivity only hands it to Fabric.with.
 */
package com.crashlytics.android;

/**
 * Empty body, unlike the real kit, which offers logging calls such as logException.
 */
public class Crashlytics {
}
