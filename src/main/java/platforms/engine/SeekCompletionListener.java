/*
 * On seek completion, under ResourceManager.lock, restores the matching player's looping flag from
 * ResourceManager.looped. Playback starts only when the owner's slot holds a positive seek
 * position.
 */
package platforms.engine;

import android.media.MediaPlayer;

final class SeekCompletionListener implements MediaPlayer.OnSeekCompleteListener {
    private PlayerLoader owner;

    SeekCompletionListener(PlayerLoader l) {
        owner = l;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        synchronized (ResourceManager.lock) {
            for (int i = 0; i < ResourceManager.players.length; i++) {
                if (ResourceManager.players[i] == mp) {
                    mp.setLooping(ResourceManager.looped[i]);
                    break;
                }

            }

            // The start check uses owner.slot, not the index found in the loop above.
            if (ResourceManager.seekPositions[owner.slot] > 0) {
                mp.start();
            }

        }

    }
}
