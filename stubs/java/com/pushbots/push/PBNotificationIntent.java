// Stand-in for Pushbots: the messages of the push notification on screen, which stacks them until
// it is opened. Null when none are waiting.
package com.pushbots.push;

import java.util.ArrayList;

public class PBNotificationIntent {
    public static ArrayList<String> notificationsArray;
}
