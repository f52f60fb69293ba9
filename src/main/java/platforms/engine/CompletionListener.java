/*
 * When a MediaPlayer finishes, finds its slot in ResourceManager.players under the shared lock and
 * sets inUse to that slot's looped flag, so a non-looping slot is marked not in use.
 */
package platforms.engine;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private PlayerLoader owner;

    CompletionListener(PlayerLoader l) {
        owner = l;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        synchronized (ResourceManager.lock) {
            for (int i = 0; i < ResourceManager.players.length; i++) {
                if (ResourceManager.players[i] == mp) {
                    ResourceManager.inUse[i] = ResourceManager.looped[i];
                    break;
                }

            }

        }

    }
}
