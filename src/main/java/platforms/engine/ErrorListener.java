/*
 * On a MediaPlayer error, under ResourceManager.lock, releases the failing player and calls
 * bindPlayer with the slot's sound id, masked to an unsigned 16-bit value, and the slot index.
 * Always returns true, reporting the error as handled.
 */
package platforms.engine;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {
    private PlayerLoader owner;

    ErrorListener(PlayerLoader l) {
        owner = l;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (ResourceManager.lock) {
            for (int i = 0; i < ResourceManager.players.length; i++) {
                if (ResourceManager.players[i] == mp) {
                    mp.release();
                    ResourceManager.bindPlayer(
                            ResourceManager.soundIds[i] & '\uffff', i);
                    break;
                }
            }

            return true;
        }

    }
}
