package com.garsavel.huiben;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;

/** Test-only: a reading screen started behind the licence, and pages held under its camera. */
public final class Reading {
    private Reading() {
    }

    /** A screen started behind the licence, once the welcome has begun. */
    public static <T extends Activity> T start(AndroidHost host, Class<T> screen) throws Exception {
        T activity = GrantedLicence.start(host, screen);
        host.run(800);
        return activity;
    }

    /** Holds a page still under the camera for half a second (a page is uploaded after ~3 frames). */
    public static void hold(AndroidHost host, byte[] frame) {
        for (int i = 0; i < 5; i++) {
            host.feed(frame);
            host.run(100);
        }
    }

    /** The clips played from the index on; a book's file as "<book folder>/<file name>". */
    public static List<String> clipsFrom(AndroidHost host, int from) {
        List<String> clips = new ArrayList<>();
        List<String> played = host.played();
        for (String clip : played.subList(from, played.size())) {
            File file = new File(clip);
            clips.add(file.getParentFile() == null ? clip : file.getParentFile().getName() + "/" + file.getName());
        }
        return clips;
    }
}
