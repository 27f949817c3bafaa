// Stand-in for Fabric's Crashlytics kit: only the class that FabricBridge hands to Fabric.with.
package com.crashlytics.android;

/**
 * Empty here, unlike Fabric's Crashlytics, which is a kit that Fabric.with starts.
 */
public class Crashlytics {
}
