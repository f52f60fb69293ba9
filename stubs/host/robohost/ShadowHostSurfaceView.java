/*
 * The host's part of a SurfaceView: Robolectric's own SurfaceView holder has no Surface, so the
 * game's renderer, which draws only to a valid surface, would never start. This shadow gives the
 * holder one valid Surface (backed by a SurfaceTexture); the callbacks are still fired by the start
 * (robohost.Launcher) or a test. Registered in robolectric.properties.
 */
package robohost;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
