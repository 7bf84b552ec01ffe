/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). No engine runs:
 * it is a plain view showing a "Unity" label with the player's state, and it takes the lifecycle
 * and input calls of the activity that hosts it.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class UnityPlayer extends FrameLayout {

    private enum State { PAUSED, RUNNING, QUIT }

    private final TextView label;
    private State state;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        show(State.PAUSED);
    }

    public View getView() {
        return this;
    }

    public void resume() {
        if (state != State.QUIT) {
            show(State.RUNNING);
        }
    }

    public void pause() {
        if (state != State.QUIT) {
            show(State.PAUSED);
        }
    }

    /** Ends the player for good: later resume and pause calls are ignored. */
    public void quit() {
        show(State.QUIT);
    }

    /** Nothing is held that could be freed. */
    public void lowMemory() {
    }

    /** The label needs no change for a new configuration. */
    public void configurationChanged(Configuration newConfig) {
    }

    /** Focus does not change the state. */
    public void windowFocusChanged(boolean hasFocus) {
    }

    /** No engine reads input, so key and motion events are never consumed. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    private void show(State newState) {
        state = newState;
        label.setText("Unity (stand-in): " + newState.name().toLowerCase(Locale.ROOT));
    }
}
