// Stand-in for Unity's UnityPlayer (the Unity engine), which no registry serves. The host sets
// currentActivity; each message meant for a Unity object is written to android.util.Log under the
// tag Unity, as gameObject.methodName(message).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
