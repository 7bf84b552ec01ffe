// Stand-in for the device's media player: Robolectric's player, less one slip. When a looping clip
// starts over, Robolectric schedules the player's next playback event twice (on the restart and
// again after handling the event), so a looping clip doubled its pending events on every loop and
// within seconds flooded the thread that plays it. An event already pending is not posted again.
package host;

import android.media.MediaPlayer;
import android.os.Handler;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
    /** The "what" of Robolectric's playback event messages. */
    private static final int MEDIA_EVENT = 1;

    @Override
    public void postEventDelayed(MediaEvent event, long delay) {
        Handler handler = ReflectionHelpers.getField(this, "handler");
        if (!handler.hasMessages(MEDIA_EVENT, event)) {
            super.postEventDelayed(event, delay);
        }
    }
}
