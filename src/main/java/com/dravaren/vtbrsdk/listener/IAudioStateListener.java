package com.dravaren.vtbrsdk.listener;

/**
 * Playback of the voice player; type is 1 for system audio and 2 for page audio.
 */
public interface IAudioStateListener {
    void onAudioStart(int type, int id);

    void onAudioComplete(int type, int id);
}
