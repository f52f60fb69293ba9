package app.core;

import platforms.Android.AnimatedSprite;
import platforms.engine.ResourceManager;

/**
 * One sprite of the world: its groups, its position node (with the animation) and its layer of
 * drawn objects. Actors are pooled by ResourceManager (class id 2).
 */
public final class Actor implements Updatable, platforms.engine.Updatable {
    /** Source of the per-instance serials; a reused pid gets a new serial. */
    private static int lastId = 0;

    /** Per-instance serial; timers compare it to drop events of a replaced sprite. */
    public int id;
    public boolean destroyed;
    /** The ids of the groups the actor belongs to. */
    public short[] groupIds;
    /** Position, size and animation; null for actors that are never drawn. */
    public Node node;
    public SceneLayer layer;

    /** An actor that only belongs to its groups, with no node. */
    public static Actor create(short[] groupIds) {
        Actor actor = (Actor) ResourceManager.obtainPooled(2);
        // The serial is raised before use, so the first one is 1. The 0 that reset leaves never
        // matches a live actor.
        actor.id = ++lastId;
        actor.groupIds = groupIds;
        return actor;
    }

    /**
     * An actor with a node of w x h reference pixels at x, y (world units); depth is the draw
     * order key (Integer.MAX_VALUE: drawn after every sorted one). kinds, when given, are the
     * object kinds of its layer. The node shows animation 0 of the sequence of its type (the first
     * group id); flip mirrors it.
     */
    public static Actor create(short[] groupIds, int w, int h, int x, int y, int depth, int[] kinds, boolean flip) {
        return create(groupIds, groupIds[0], 0, w, h, x, y, depth, kinds, flip);
    }

    /** As above, with the animation initialAnim of sequence graphicId drawn at the node. */
    public static Actor create(short[] groupIds, int graphicId, int initialAnim, int w, int h, int x, int y, int depth, int[] kinds, boolean flip) {
        AnimatedSprite sprite = (AnimatedSprite) ResourceManager.obtainPooled(1);
        Actor actor = create(groupIds, sprite, w, h, x, y, depth, kinds);
        // The sprite is initialised only now, since init takes the actor just built around it.
        sprite.init(graphicId, initialAnim, actor);
        // A flipped actor is drawn mirrored (rotation code 2).
        if (flip)
            sprite.setRotation(2);
        // Lays the node out again after the sprite's init and rotation, so the sprite is given the
        // node's pixel position.
        actor.node.layout(0, 0);
        return actor;
    }

    private static Actor create(short[] groupIds, AnimatedSprite sprite, int w, int h, int x, int y, int depth, int[] kinds) {
        Actor actor = create(groupIds);
        actor.node = (Node) ResourceManager.obtainPooled(0);
        // Sizes are kept in world units, 2880 per reference pixel: a width of 16 is stored as
        // 46080.
        actor.node.initialize(sprite, w * 2880, h * 2880, actor, false);
        actor.node.setDepth(depth);
        actor.node.setPosition(x, y);
        // Only actors given kinds get a layer. Otherwise layer stays null, and Node.draw skips it.
        if (kinds != null) {
            actor.layer = (SceneLayer) ResourceManager.obtainPooled(3);
            actor.layer.initObjects(actor, kinds);
        }
        return actor;
    }

    /** Moves the node by its speed for the elapsed milliseconds. */
    public final void update(long elapsed) {
        if (node != null)
            node.advance(elapsed);
    }

    /**
     * Run before the actor goes back to the pool. An id of 0 matches no live serial.
     */
    public final void reset() {
        id = 0;
        destroyed = false;
        groupIds = null;
        node = null;
        layer = null;
    }
}
