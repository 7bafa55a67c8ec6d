/*
 * Holds the Unity object name that UnityBridge messages target; starts empty.
 */
package com.cyroren.nodraw3d.unity;

public final class UnityConfig {
    public static String gameObjectName = "";
}
