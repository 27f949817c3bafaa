// Stand-in for App Center's Crashes service: only the class that AppCenterBridge starts.
package com.microsoft.appcenter.crashes;

/**
 * Empty here, unlike App Center's Crashes service class.
 */
public class Crashes {
}
