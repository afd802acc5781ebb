// Stand-in for OneSignal's notification action (see OneSignal): a tap opens, a button is taken.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
    public String actionID;
}
