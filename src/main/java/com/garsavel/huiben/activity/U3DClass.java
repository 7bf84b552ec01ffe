/*
 * Static holder for the single UnityPlayer that UnityPlayerActivity creates and all of its
 * overrides use.
 */
package com.garsavel.huiben.activity;

import com.unity3d.player.UnityPlayer;

/**
 * 静态保存UnityPlayer类对象，以方便使用
 */
public class U3DClass {
    public static UnityPlayer mUnityPlayer;
}
