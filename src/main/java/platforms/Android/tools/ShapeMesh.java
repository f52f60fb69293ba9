/*
 * Builds 2D shape meshes by feeding vertices to a MeshBuilder: ellipse outlines, filled circles,
 * unit quads, and filled or outlined rounded rectangles. Rounded-rectangle meshes are cached in
 * two EvictingMaps keyed by a hash of their six parameters. When a corner radius reaches half the
 * size, the shape becomes a capsule, and a capsule with equal sides becomes an ellipse or circle.
 * Each instance also holds one mesh's vertex and index data, colour and GL buffers. The expected
 * order is setData, upload to create the buffers, render to flush batched drawing, set client
 * state and bind, then draw to issue glDrawElements; release deletes the buffers.
 */
package platforms.Android.tools;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

import platforms.Android.GlRenderer;

public final class ShapeMesh {
    /**
     * Filled and outlined round rects are cached separately, because the same key yields a
     * triangle fan in one map and a line loop in the other.
     */
    private static EvictingMap outlineCache = new EvictingMap(new CountingEvictionPolicy());
    private static EvictingMap roundRectCache = new EvictingMap(new CountingEvictionPolicy());

    /**
     * Kept after setData so that upload can create the GL buffer later; upload reads it only while
     * vertexBuffer is null.
     */
    private FloatBuffer vertexData;

    private ShortBuffer indexData;
    /**
     * Taken from the index buffer's limit, not from its remaining count.
     */
    private int indexCount;
    private BufferObject vertexBuffer;
    private BufferObject indexBuffer;
    private int drawMode;
    private int color;
    private float alpha;
    private float red;
    private float green;
    private float blue;

    public ShapeMesh(int drawMode) {
        this.drawMode = drawMode;
    }

    public static ShapeMesh createEllipse(float x, float y, float width, float height) {
        MeshBuilder builder = new MeshBuilder(GlRenderer.gl11.GL_LINE_LOOP);
        // 24 segments over 360 degrees give a 15-degree step and 25 points; the last point repeats
        // the first, and the line loop joins them.
        appendArc(24, width / 2.0F, height / 2.0F, x + width / 2.0F, y
                + height / 2.0F, 0, 360, builder);
        return builder.build();
    }

    public static ShapeMesh createRoundRect(float x, float y, float width,
            float height, float arcWidth, float arcHeight) {
        // Equal parameters give equal keys; the key is the hash code of their decimal text joined
        // by underscores.
        int key = cacheKey(x, y, width, height, arcWidth, arcHeight);
        ShapeMesh mesh = (ShapeMesh) roundRectCache.get(key);
        if (mesh == null) {
            // Radii of at least half the size leave no straight edge, so a capsule is built
            // instead; for example, width 40 with arcWidth 20 takes this branch.
            if (2.0F * arcWidth >= width || 2.0F * arcHeight >= height) {
                mesh = createFilledCapsule(x, y, width, height);
            } else {
                MeshBuilder builder = new MeshBuilder(GlRenderer.gl11.GL_TRIANGLE_FAN);
                // Centre vertex is the hub of the fan; the four corner arcs follow in increasing
                // angle, and each begins where the straight edge from the previous corner ends.
                builder.addVertex(width / 2.0F + x, height / 2.0F + y);
                
                appendArc(6, arcWidth, arcHeight, x + arcWidth, y + arcHeight,
                        180, 270, builder);
                appendArc(6, arcWidth, arcHeight, x + width - arcWidth,
                        y + arcHeight, 270, 360, builder);
                appendArc(6, arcWidth, arcHeight, x + width - arcWidth, y
                        + height - arcHeight, 0, 90, builder);
                appendArc(6, arcWidth, arcHeight, x + arcWidth, y + height
                        - arcHeight, 90, 180, builder);
                // Repeats the first arc's start point (x, y + arcHeight) so the last fan triangle
                // closes the left edge.
                builder.addVertex(x, y + arcHeight);
                mesh = builder.build();
            }
            // Capsule results are cached under the same key as true round rects.
            roundRectCache.put(key, mesh);
        }
        return mesh;
    }

    public static ShapeMesh createQuad(boolean fill) {
        // Unit square from (0, 0) to (1, 1), filled as a fan or outlined as a loop.
        MeshBuilder builder = new MeshBuilder(fill ? GlRenderer.gl11.GL_TRIANGLE_FAN : GlRenderer.gl11.GL_LINE_LOOP);
        builder.addVertex(0.0F, 0.0F);
        builder.addVertex(1.0F, 0.0F);
        builder.addVertex(1.0F, 1.0F);
        builder.addVertex(0.0F, 1.0F);
        return builder.build();
    }

    
    /**
     * Drops cached meshes; the caches' policy releases their GL buffers.
     */
    public static void clearCaches() {
        outlineCache.clear();
        roundRectCache.clear();
    }

    private static void appendArc(int segments, float radiusX, float radiusY,
            float centerX, float centerY, int startAngle, int endAngle,
            MeshBuilder builder) {
        // integer step in degrees, as the angle range is divided before conversion
        int angleStep = (endAngle - startAngle) / segments;
        float rad = (float) Math.toRadians(angleStep);
        float currentRad = (float) Math.toRadians(startAngle);
        // Adds segments + 1 points with both ends included; for example, 180 to 270 in 6 segments
        // gives 180, 195, ..., 270. Because the step is truncated, a range of 100 in 6 segments
        // steps 16 and ends at 276 rather than 280.
        for (int i = 0; i <= segments; i++) {
            builder.addVertex(centerX + (float) (radiusX * Math.cos(currentRad)),
                    centerY + (float) (radiusY * Math.sin(currentRad)));
            currentRad += rad;
        }
    }

    public static ShapeMesh createCircle(float x, float y, float width,
            float height) {
        int segments = 24;
        // 24 steps of 15 degrees place points from 0 to 345 degrees around the centre hub, with
        // radii half the width and half the height.
        float rad = (float) Math.toRadians(15.0);
        MeshBuilder builder = new MeshBuilder(GlRenderer.gl11.GL_TRIANGLE_FAN);
        float centerX = x + width / 2.0F;
        float centerY = y + height / 2.0F;
        builder.addVertex(centerX, centerY);

        float currentRad = 0.0F;
        for(int i = 0; i < segments; ++i) {
           builder.addVertex(centerX + (float)((double)width * Math.cos((double)currentRad) / 2.0D), centerY + (float)((double)height * Math.sin((double)currentRad) / 2.0D));
           currentRad += rad;
        }
        
        // This is the angle-0 point again, added so the fan closes the last wedge back to the
        // first rim vertex.
        builder.addVertex(x + width, centerY);
        return builder.build();

    }

    public static ShapeMesh createRoundRectOutline(float x, float y, float width,
            float height, float arcWidth, float arcHeight) {
        int key = cacheKey(x, y, width, height, arcWidth, arcHeight);
        ShapeMesh mesh = (ShapeMesh) outlineCache.get(key);
        if (mesh == null) {
            // Same capsule threshold as the filled version, so outline and fill switch shape at
            // the same sizes.
            if (2.0F * arcWidth >= width || 2.0F * arcHeight >= height) {
                mesh = createCapsule(x, y, width, height);
            } else {
                // There is no centre vertex and no closing point, because the line loop joins the
                // last arc's end back to the first arc's start.
                MeshBuilder builder = new MeshBuilder(GlRenderer.gl11.GL_LINE_LOOP);
                appendArc(6, arcWidth, arcHeight, x + arcWidth, y + arcHeight,
                        180, 270, builder);
                appendArc(6, arcWidth, arcHeight, x + width - arcWidth,
                        y + arcHeight, 270, 360, builder);
                appendArc(6, arcWidth, arcHeight, x + width - arcWidth, y
                        + height - arcHeight, 0, 90, builder);
                appendArc(6, arcWidth, arcHeight, x + arcWidth, y + height
                        - arcHeight, 90, 180, builder);
                mesh = builder.build();
            }
            outlineCache.put(key, mesh);
        }
        return mesh;
    }

    private static ShapeMesh createCapsule(float x, float y, float width,
            float height) {
        ShapeMesh mesh;
        // Square bounds give a full ellipse, which is a circle, in place of two half arcs.
        if (width == height) {
            mesh = createEllipse(x, y, width, height);
        } else {
            MeshBuilder builder = new MeshBuilder(GlRenderer.gl11.GL_LINE_LOOP);
            if (width > height) {
                // Wide case with radius height / 2: the left half runs from 90 to 270 degrees and
                // the right half from 270 to 450, which wraps past 360. For width 100 and height
                // 40, the centres are at x + 20 and x + 80.
                appendArc(12, height / 2.0F, height / 2.0F, height / 2.0F + x,
                        height / 2.0F + y, 90, 270, builder);
                appendArc(12, height / 2.0F, height / 2.0F, x + width
                        - height / 2.0F, height / 2.0F + y, 270, 450, builder);
            } else {
                // Tall case with radius width / 2: the top half runs from 180 to 360 degrees and
                // the bottom half from 0 to 180, with centres width / 2 inside each end.
                appendArc(12, width / 2.0F, width / 2.0F, width / 2.0F + x, width / 2.0F + y, 180, 360, builder);
                appendArc(12, width / 2.0F, width / 2.0F, width / 2.0F + x, y
                        + height - width / 2.0F, 0, 180, builder);
            }
            mesh = builder.build();
        }
        return mesh;
    }

    private static int cacheKey(float x, float y, float width, float height,
            float arcWidth, float arcHeight) {
        // The trailing underscore is part of the hashed text as well.
        StringBuilder sb = new StringBuilder();
        sb.append(x);
        sb.append('_');
        sb.append(y);
        sb.append('_');
        sb.append(width);
        sb.append('_');
        sb.append(height);
        sb.append('_');
        sb.append(arcWidth);
        sb.append('_');
        sb.append(arcHeight);
        sb.append('_');
        return sb.toString().hashCode();
    }

    private static ShapeMesh createFilledCapsule(float x, float y, float width,
            float height) {
        ShapeMesh mesh;
        if (width == height) {
           // A square filled capsule becomes a filled circle with a centre hub.
           mesh = createCircle(x, y, width, height);
        } else {
           MeshBuilder builder = new MeshBuilder(GlRenderer.gl11.GL_TRIANGLE_FAN);
           builder.addVertex(width / 2.0F + x, height / 2.0F + y);
           if (width > height) {
              appendArc(12, height/2.0F, height/2.0F, height/2.0F + x, height/2.0F + y, 90, 270, builder);
              appendArc(12, height / 2.0F, height / 2.0F, x + width
                    - height / 2.0F, y + height / 2.0F, 270, 450, builder);
              // Closing vertex equals the first arc's start, angle 90 about (x + height / 2, y +
              // height / 2), which completes the fan.
              builder.addVertex(height / 2.0F + x, y + height);
           } else {
              appendArc(12, width / 2.0F, width / 2.0F, width / 2.0F + x, width / 2.0F + y, 180, 360, builder);
              appendArc(12, width / 2.0F, width / 2.0F, width / 2.0F + x, y
                    + height - width / 2.0F, 0, 180, builder);
              // Closing vertex equals the first arc's start, angle 180 about the top centre, which
              // is (x, y + width / 2).
              builder.addVertex(x, width / 2.0F + y);
           }
           mesh = builder.build();
        }
        return mesh;
     }
    
    public static void disableVertexArray() {
        GlRenderer.gl11.glDisableClientState(GlRenderer.gl11.GL_VERTEX_ARRAY);
    }

    /**
     * Channels are read as ARGB packed high byte to low, e.g. 0xFF000080 gives alpha 1.0 and blue
     * about 0.5.
     */
    public final void setColor(int argb) {
        color = argb;
        // The 0xFF mask keeps alpha in 0..255 even though >> sign-extends when the top bit is set.
        alpha = (float) (argb >> 24 & 0xFF) / 255.0F;
        red = (float) (argb >> 16 & 0xFF) / 255.0F;
        green = (float) (argb >> 8 & 0xFF) / 255.0F;
        blue = (float) (argb & 0xFF) / 255.0F;
    }

    public final void setData(FloatBuffer vertices, ShortBuffer indices) {
        vertexData = vertices;
        indexData = indices;
        indexCount = indices.limit();
    }
        
    public final void upload() {
        // Buffers are created once; later calls keep the existing ones even if setData has changed
        // the data, until release sets them back to null.
        if (vertexBuffer == null) {
            vertexBuffer = BufferObject.fromFloatBuffer(vertexData);
        }

        if (indexBuffer == null) {
            indexBuffer = BufferObject.fromShortBuffer(indexData);
        }
    }

    private void drawIndexed(int mode) {
        GL11 gl = GlRenderer.gl11;
        // Stride 0 and offset 0 read tightly packed 3-float vertices from the bound vertex buffer,
        // so render must have bound it first.
        gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
        GlUtils.checkError();
        // GlRenderer's colour is ARGB; shapes are drawn opaque.
        gl.glColor4f(red, green, blue, 1.0F);
        // Offset 0 into the bound element buffer; with 16-bit indices a mesh can address at most
        // 65536 vertices.
        gl.glDrawElements(mode, indexCount, GL11.GL_UNSIGNED_SHORT, 0);
        GlUtils.checkError();
    }

    public final void draw() {
        drawIndexed(drawMode);
    }
    
    public final void render() {
        // Pending batched drawing is flushed first, so it is drawn before textures and colour
        // arrays are switched off below.
        GlRenderer.batchPainter.flush();
        GL11 gl11 = GlRenderer.gl11;
        // Only the vertex array stays enabled, because colour comes from glColor4f and no texture
        // is used.
        gl11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl11.glDisableClientState(GL11.GL_COLOR_ARRAY);
        gl11.glDisable(GL11.GL_TEXTURE_2D);
        gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        // Each bind is skipped when that buffer is already recorded as bound.
        vertexBuffer.bind();
        indexBuffer.bind();
    }

    public final void release() {
        // A second call does nothing, because both fields are null after the first.
        if (vertexBuffer != null) {
            vertexBuffer.delete();
            vertexBuffer = null;
        }
        if (indexBuffer != null) {
            indexBuffer.delete();
            indexBuffer = null;
        }
    }

}
