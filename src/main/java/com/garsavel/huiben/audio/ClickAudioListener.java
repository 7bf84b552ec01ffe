/*
 * Base click listener that plays the app's own click audio and then passes the click to the
 * subclass's click method.
 */
package com.garsavel.huiben.audio;

import android.view.View;

import com.garsavel.huiben.constant.SysAudioConstant;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

public abstract class ClickAudioListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Turns off the view's own click sound; the app audio starts before click(v) runs.
        v.setSoundEffectsEnabled(false);
        playAudio();
        click(v);
    }

    public void playAudio()
    {
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
    }

    public abstract void click(View v);
}
