/*
 * Draws the game's 2D primitives with OpenGL ES 1.x, as a lazily created singleton. The view's
 * lifecycle calls (onSurfaceCreated, setSurfaceSize, onSurfaceUpdate, onSurfaceDestroyed, pause
 * and resume) set flags under the instance monitor, and onSurfaceUpdate uses them to start or stop
 * EGL and rebuild the GL surface, meshes and state. Each drawing method checks canDraw first and
 * does nothing when any flag is unset. Rectangles and ovals reuse unit meshes placed by translate
 * and scale, while round rectangles and triangles get meshes sized per call; flushFrame swaps
 * buffers and clears for the next frame.
 */
package platforms.Android;

import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceHolder;

import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import platforms.Android.tools.BatchPainter;
import platforms.Android.tools.EglHelper;
import platforms.Android.tools.GlUtils;
import platforms.Android.tools.MeshBuilder;
import platforms.Android.tools.ShapeMesh;

import app.core.TimeScale;
import app.engine.HeartsGameScreen;
import platforms.engine.ResourceManager;

public final class GlRenderer extends DrawSurface {

    /**
     * Static so other classes such as TileMap can issue GL calls; both refer to the same object
     * and are assigned together when the surface is built.
     */
    public static GL10 gl10;
    public static GL11 gl11;
    private Rect clipRect;
    public static BatchPainter batchPainter = new BatchPainter();
    private static Object lock = new Object();
    private static GlRenderer instance = null;
    private int color;
    private ShapeMesh filledRectMesh;
    private ShapeMesh rectOutlineMesh;
    private ShapeMesh filledOvalMesh;
    private ShapeMesh ovalOutlineMesh;
    /**
     * EGL attribute list asking for zero depth bits, ended by EGL_NONE.
     */
    private int[] eglConfig;
    public boolean useBatching;
    /**
     * Added to positions and subtracted from sizes to shift shapes by half a pixel; it becomes 0
     * when a software renderer is detected.
     */
    private float offsetScale;
    private boolean eglInitialized;
    /**
     * Starts true, so nothing draws until resumeRendering is called.
     */
    private boolean paused;
    private boolean glReady;
    private boolean surfaceAvailable;
    private boolean needsSetup;
    /**
     * Set by setSurfaceSize so the next onSurfaceUpdate rebuilds the surface at the new size.
     */
    private boolean sizeChanged;
    private EglHelper eglHelper;
    private Rect tempRect;
    private Rect viewBounds;

    private GlRenderer() {
        clipRect = new Rect();
        eglConfig = new int[] { EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
        useBatching = true;
        offsetScale = 0.5F;
        eglInitialized = false;
        paused = true;
        glReady = false;
        surfaceAvailable = false;
        needsSetup = true;
        sizeChanged = false;
        eglHelper = new EglHelper();
        tempRect = new Rect();
        width = 0;
        height = 0;
        TimeScale.anchor = this;
        viewBounds = new Rect(0, 0, 0, 0);
        // Batching is turned off on "sapphire" devices
        if (Pattern.matches("(.*sapphire.*)", Build.DEVICE.toLowerCase())) useBatching = false;
    }

    /**
     * GL scissor boxes are measured from the bottom-left corner while clip rectangles use a
     * top-left origin, so the bottom edge is flipped against the surface height. With height 480,
     * originY 0 and a clip from top 10 to bottom 110, the box starts at y 370 with height 100. An
     * empty or inverted clip becomes a zero-size box, which clips everything.
     */
    private void applyScissor(Rect rect) {
        if (canDraw()) {
            gl10.glEnable(GL10.GL_SCISSOR_TEST);

            if (rect.width() > 0 && rect.height() > 0) {
                gl10.glScissor(HeartsGameScreen.originX + rect.left, height - (HeartsGameScreen.originY + rect.bottom), rect.width(), rect.height());
            } else {
                gl10.glScissor(0, 0, 0, 0);
            }
        }
    }

    /**
     * Double-checked creation under a static lock, giving every caller the same renderer.
     */
    public static GlRenderer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GlRenderer();
                }
            }
        }

        return instance;
    }

    /**
     * Any meshes from a previous GL context are released and rebuilt for the new one.
     */
    private void createMeshes() {
        if (rectOutlineMesh != null) {
            rectOutlineMesh.release();
        }

        rectOutlineMesh = ShapeMesh.createQuad(false);
        rectOutlineMesh.upload();

        if (filledRectMesh != null) {
            filledRectMesh.release();
        }

        filledRectMesh = ShapeMesh.createQuad(true);
        filledRectMesh.upload();

        if (filledOvalMesh != null) {
            filledOvalMesh.release();
        }

        filledOvalMesh = ShapeMesh.createCircle(0.0F, 0.0F, 1.0F, 1.0F);
        filledOvalMesh.upload();

        if (ovalOutlineMesh != null) {
            ovalOutlineMesh.release();
        }

        ovalOutlineMesh = ShapeMesh.createEllipse(0.0F, 0.0F, 1.0F, 1.0F);
        ovalOutlineMesh.upload();
    }

    /**
     * The texture matrix multiplies every texture coordinate by 1/512, so a coordinate of 512 maps
     * to 1.0. The scissor is applied again because a new context starts from default state.
     */
    private void initGl() {
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl10.glShadeModel(GL10.GL_FLAT);
        gl10.glDisable(GL10.GL_DEPTH_TEST);
        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glEnable(GL10.GL_DITHER);
        gl10.glDisable(GL10.GL_LIGHTING);
        gl10.glMatrixMode(GL10.GL_TEXTURE);
        gl10.glLoadIdentity();
        gl10.glScalef(0.001953125F, 0.001953125F, 1.0F);
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        setupViewport();
        applyScissor(clipRect);
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * The orthographic projection maps one unit to one pixel with y growing downward, so (0,0) is
     * the top-left corner. Blending uses GL_ONE for the source, the form for colors with alpha
     * already multiplied in, and glColor4x with 65536, fixed-point 1.0, resets the current color
     * to opaque white.
     */
    private void setupViewport() {
        gl10.glViewport(0, 0, width, height);
        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glLoadIdentity();
        gl10.glOrthof(0.0F, (float) width, (float) height, 0.0F, 0.0F, 1.0F);
        gl10.glShadeModel(GL10.GL_FLAT);
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10.glColor4x(65536, 65536, 65536, 65536);
        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glLoadIdentity();
    }

    @Override
    public final int getClipLeft() {
        return clipRect.left;
    }

    @Override
    public final void setColor(int color) {
        // Sets the top byte to 0xFF so the stored color is opaque; for example 0x00FF00 becomes
        // 0xFF00FF00.
        this.color = -16777216 | color;
    }

    /**
     * Synchronized with onSurfaceUpdate so the thread rebuilding the surface sees the size and
     * sizeChanged together.
     */
    public final synchronized void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
        sizeChanged = true;
    }

    @Override
    public final void setColorRgb(int red, int green, int blue) {
        color = red << 16 | green << 8 | blue;
    }

    /**
     * The filled quad is a unit square placed by translate and scale. With originX 0, x 10, width
     * 20 and offsetScale 0.5, it is translated to 10.5 and scaled by 19.5, covering 10.5 to 30.
     * The vertex array is disabled after each draw so the next draw starts from that state.
     */
    @Override
    public final void fillRect(int x, int y, int width, int height) {
        if (canDraw()) {
            filledRectMesh.setColor(color);
            filledRectMesh.render();
            gl10.glLoadIdentity();
            gl10.glTranslatef((float)(HeartsGameScreen.originX + x) + offsetScale, (float)(HeartsGameScreen.originY + y) + offsetScale, 0.0F);
            gl10.glScalef((float) width - offsetScale, (float) height - offsetScale, 0.0F);
            filledRectMesh.draw();
            ShapeMesh.disableVertexArray();
        }
    }

    @Override
    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        TimeScale.toSurfaceRoundRect(x, y, width, height, arcWidth, arcHeight);
        // The arc sizes are halved into radii. The mesh comes from ShapeMesh's cache, which
        // releases the meshes it evicts.
        if (canDraw()) {
            ShapeMesh mesh = ShapeMesh.createRoundRect((float) TimeScale.converted[0] + offsetScale, (float) TimeScale.converted[1] + offsetScale, (float) TimeScale.converted[2] - offsetScale, (float) TimeScale.converted[3] - offsetScale, TimeScale.converted[4] / 2, TimeScale.converted[5] / 2);
            mesh.upload();
            mesh.setColor(color);
            mesh.render();
            gl10.glLoadIdentity();
            mesh.draw();
            ShapeMesh.disableVertexArray();
        }
    }

    /**
     * Does its work only while a surface exists; otherwise it wakes a thread blocked in
     * onSurfaceDestroyed. EGL is torn down while paused and brought up when resumed, and a fresh
     * EGL setup forces needsSetup. The GL surface, meshes and state are rebuilt only when the
     * holder's surface is valid, a rebuild is due and the size is known; onSurfaceCreated zeroes
     * the size until setSurfaceSize supplies it.
     */
    public final synchronized void onSurfaceUpdate(SurfaceHolder holder) {
        if (!surfaceAvailable) {
            // Wakes a thread waiting in onSurfaceDestroyed
            notifyAll();
        } else {
            if (paused && eglInitialized) {
                eglHelper.destroy();
                eglInitialized = false;
            }

            if (!paused && !eglInitialized) {
                eglHelper.initialize(eglConfig);
                eglInitialized = true;
                needsSetup = true;
                glReady = false;
            }

            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                if ((needsSetup || sizeChanged) && eglInitialized && width > 0 && height > 0) {
                    gl11 = (GL11) (gl10 = (GL10) eglHelper.createSurface(holder));

                    if (GlUtils.isSoftwareRenderer()) {
                        offsetScale = 0.0F;
                    }

                    // Resource listeners are flushed and meshes recreated because GL objects from
                    // an earlier context do not exist in the new one.
                    ResourceManager.flushListeners();
                    createMeshes();
                    initGl();
                    needsSetup = false;
                    sizeChanged = false;
                    // glReady must be set before flushFrame, which checks canDraw; each of the
                    // three calls swaps and clears one frame.
                    glReady = true;
                    flushFrame();
                    flushFrame();
                    flushFrame();
                }
            }
        }
    }

    @Override
    public final int getClipTop() {
        return clipRect.top;
    }

    public final void setViewBounds(int width, int height) {
        viewBounds.set(0, 0, width, height);
    }

    @Override
    public final void drawRect(int x, int y, int width, int height) {
        if (canDraw()) {
            rectOutlineMesh.setColor(color);
            rectOutlineMesh.render();
            gl10.glLoadIdentity();
            gl10.glTranslatef((float)(HeartsGameScreen.originX + x) + offsetScale, (float)(HeartsGameScreen.originY + y) + offsetScale, 0.0F);
            gl10.glScalef((float) width - offsetScale, (float) height - offsetScale, 0.0F);
            rectOutlineMesh.draw();
            ShapeMesh.disableVertexArray();
        }
    }

    @Override
    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        TimeScale.toSurfaceRoundRect(x, y, width, height, arcWidth, arcHeight);
        if (canDraw()) {
            // Reads the mapped position from converted slots 0 and 1, the size from 2 and 3 and
            // the arc sizes from 4 and 5, insetting by offsetScale as fillRoundRect does.
            ShapeMesh shapemesh = ShapeMesh.createRoundRectOutline((float) TimeScale.converted[0] + offsetScale, (float) TimeScale.converted[1] + offsetScale, (float) TimeScale.converted[2] - offsetScale, (float) TimeScale.converted[3] - offsetScale, TimeScale.converted[4] / 2, TimeScale.converted[5] / 2);
            shapemesh.upload();
            shapemesh.setColor(color);
            shapemesh.render();
            gl10.glLoadIdentity();
            shapemesh.draw();
            ShapeMesh.disableVertexArray();
        }
    }

    @Override
    public final int getClipHeight() {
        return clipRect.bottom - clipRect.top;
    }

    @Override
    public final void clipRect(int x, int y, int width, int height) {
        // Intersects the request with the current clip, so a clip only shrinks until setClip
        // replaces it; with a clip of 0,0 to 100,100 and a 100 by 100 request at 50,50 the result
        // is 50,50 to 100,100.
        clipRect.set(Math.max(x, clipRect.left), Math.max(y, clipRect.top), Math.min(x + width, clipRect.right), Math.min(y + height, clipRect.bottom));
        applyScissor(clipRect);
    }

    @Override
    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        if (canDraw()) {
            // A new mesh is built, uploaded and released on every call; vertices are offset by the
            // x and y fields, which GameView.syncOrigin fills from the game origin.
            MeshBuilder builder = new MeshBuilder(GL10.GL_TRIANGLES);
            builder.addVertex((float) (x + x1), (float) (y + y1));
            builder.addVertex((float) (x + x2), (float) (y + y2));
            builder.addVertex((float) (x + x3), (float) (y + y3));
            ShapeMesh mesh = builder.build();
            mesh.upload();
            mesh.setColor(color);
            mesh.render();
            gl10.glLoadIdentity();
            mesh.draw();
            ShapeMesh.disableVertexArray();
            mesh.release();
        }
    }

    @Override
    public final int getClipWidth() {
        return clipRect.right - clipRect.left;
    }

    @Override
    public final void setClip(int x, int y, int width, int height) {
        // The scissor is reapplied only when the rectangle actually changes.
        if (x != clipRect.left || x + width != clipRect.right || y != clipRect.top || y + height != clipRect.bottom) {
            clipRect.left = x;
            clipRect.top = y;
            clipRect.right = x + width;
            clipRect.bottom = y + height;
            applyScissor(clipRect);
        }
    }

    @Override
    public final int getColor() {
        return color;
    }

    /**
     * Like the rectangles, the oval meshes are built once per context at unit size and stretched
     * to width and height.
     */
    @Override
    public final void fillOval(int x, int y, int width, int height) {
        if (canDraw()) {
            filledOvalMesh.setColor(color);
            filledOvalMesh.render();
            gl10.glLoadIdentity();
            gl10.glTranslatef((float)(HeartsGameScreen.originX + x) + offsetScale, (float)(HeartsGameScreen.originY + y) + offsetScale, 0.0F);
            gl10.glScalef((float) width - offsetScale, (float) height - offsetScale, 0.0F);
            filledOvalMesh.draw();
            ShapeMesh.disableVertexArray();
        }
    }

    @Override
    public final void drawOval(int x, int y, int width, int height) {
        if (canDraw()) {
            ovalOutlineMesh.setColor(color);
            ovalOutlineMesh.render();
            gl10.glLoadIdentity();
            gl10.glTranslatef((float)(HeartsGameScreen.originX + x) + offsetScale, (float)(HeartsGameScreen.originY + y) + offsetScale, 0.0F);
            gl10.glScalef((float) width - offsetScale, (float) height - offsetScale, 0.0F);
            ovalOutlineMesh.draw();
            ShapeMesh.disableVertexArray();
        }
    }

    /**
     * Pending batch quads are flushed before the swap so they reach this frame. Scissor is
     * disabled for the clear so the whole buffer is wiped, then restored for the next frame's
     * drawing.
     */
    public final void flushFrame() {
        if (canDraw()) {
            batchPainter.flush();
            eglHelper.swapBuffers();
            gl10.glDisable(GL10.GL_SCISSOR_TEST);
            gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            applyScissor(clipRect);
        }
    }

    /**
     * All five must hold: resumed, a live surface, EGL initialized, GL state built and a GL object
     * present.
     */
    public final synchronized boolean canDraw() {
        return !paused && surfaceAvailable && eglInitialized && glReady && gl10 != null;
    }

    public final synchronized void pauseRendering() {
        paused = true;
    }

    public final synchronized void resumeRendering() {
        paused = false;
    }

    /**
     * When GL was ready it waits on this monitor, releasing it, until onSurfaceUpdate runs with
     * surfaceAvailable false and calls notifyAll; an interrupt ends the wait early and is
     * swallowed.
     */
    public final synchronized void onSurfaceDestroyed() {
        surfaceAvailable = false;

        // Waits until the render thread has noticed the surface is gone
        if (glReady) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        glReady = false;
    }

    /**
     * Width and height are zeroed so no GL surface is built until setSurfaceSize delivers the real
     * size.
     */
    public final synchronized void onSurfaceCreated() {
        surfaceAvailable = true;
        glReady = false;
        width = 0;
        height = 0;
    }
}
