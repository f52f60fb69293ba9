/*
 * Loads one sound from app-private storage into a MediaPlayer with completion, seek and error
 * listeners bound to this loader, then prepares it synchronously. Only a prepared player is stored
 * in the shared ResourceManager.players array at this loader's slot; on any exception the partial
 * player is released and the slot keeps its old value.
 */
package platforms.engine;

import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

final class PlayerLoader implements Runnable {
    /**
     * Index into ResourceManager.players that receives the prepared player.
     */
    final int slot;
    private int resourceId;

    @Override
    public final void run() {
        FileInputStream inputStream = null;
        MediaPlayer mp = null;
        try {
            try {
                mp = new MediaPlayer();
                inputStream = ResourceManager.context.openFileInput(ResourceManager.soundName(resourceId));
                mp.setDataSource(inputStream.getFD());
                mp.setOnCompletionListener(new CompletionListener(this));
                mp.setOnSeekCompleteListener(new SeekCompletionListener(this));
                mp.setOnErrorListener(new ErrorListener(this));
                mp.prepare();
                // Assigned last, so a player stored here has already passed prepare().
                ResourceManager.players[slot] = mp;
            } catch (Exception ignored) {
                // the player that failed to load is released
                if (mp != null) {
                    mp.release();
                }
            } finally {
                // The stream is closed on success and failure alike, and a failed close is
                // ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Throwable t) {
            // Anything not swallowed above (errors, failures while closing) is rethrown unchecked
            throw new RuntimeException(t.getMessage());
        }
    }

    PlayerLoader(int resourceId, int slot) {
        this.resourceId = resourceId;
        this.slot = slot;
    }
}
