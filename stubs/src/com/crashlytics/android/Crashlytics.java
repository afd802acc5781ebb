// Stand-in for the Crashlytics kit (crash-reporting service, not served): a plain kit object handed
// to the Fabric stand-in.
package com.crashlytics.android;

public class Crashlytics {
}
