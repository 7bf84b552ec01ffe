/*
 * Groups the audio items for one playback request into four category lists (background music,
 * voice, effect and view click) plus a priority. Each list stays null until its first add creates
 * it, so anyone reading the public fields must check for null. recycle empties all four lists,
 * nulls them and sets priority back to 0.
 */
package com.dravaren.vtbrsdk.audio.base;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AudioConfig {
    /**
     * Set from the wall clock when the config is created; recycle leaves it unchanged.
     */
    private long audioId = System.currentTimeMillis();
    public List<AudioItem> bgmItems = null;
    public List<AudioItem> voiceItems = null;
    public List<AudioItem> effectItems = null;
    public List<AudioItem> viewClickItems = null;
    public int priority = 0;

    /**
     * Appends rather than replaces, so two calls leave two background items in the list.
     */
    public void setBgmAudio(AudioItem audio) {
        if(bgmItems == null) {
            bgmItems = new ArrayList<>();
        }
        bgmItems.add(audio);
    }

    public void putVoiceAudio(@NonNull AudioItem audio) {
        if(voiceItems == null) {
            voiceItems = new ArrayList<>();
        }
        voiceItems.add(audio);
    }

    public void putEffectAudio(@NonNull AudioItem audio) {
        if(effectItems == null) {
            effectItems = new ArrayList<>();
        }
        effectItems.add(audio);
    }

    public void putViewClickAudio(@NonNull AudioItem audio) {
        if(viewClickItems == null) {
            viewClickItems = new ArrayList<>();
        }
        viewClickItems.add(audio);
    }

    public void recycle() {
        if(bgmItems != null) {
            bgmItems.clear();
            bgmItems = null;
        }

        if(voiceItems != null) {
            voiceItems.clear();
            voiceItems = null;
        }

        if(effectItems != null) {
            effectItems.clear();
            effectItems = null;
        }

        if(viewClickItems != null) {
            viewClickItems.clear();
            viewClickItems = null;
        }

        this.priority = 0;
    }
}
