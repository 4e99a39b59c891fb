package norrevo.visualssmp.client.world;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

import norrevo.visualssmp.client.effect.Colors;
import norrevo.visualssmp.client.gui.VisualsScreen;
import norrevo.visualssmp.client.render.ImageCache;

/**
 * The sky side of World FX.
 *
 * <ul>
 *   <li>{@code texture} — a full-sky sphere behind the stars.</li>
 *   <li>{@code noise} — a translucent nebula sphere.</li>
 *   <li>{@code dots} / {@code comet} / {@code image} — each object rendered as a camera-facing
 *       quad on the sky sphere, optionally riding the celestial rotation. Comets get a tail
 *       quad pointing against their travel path.</li>
 * </ul>
 */
public final class SkyFxRenderer {

    private static final float RADIUS = 100.0f;

    public static final boolean STARS = false;

    private static GpuBuffer textureSphere;
    private static int textureSphereIndices;
    private static GpuBuffer noiseSphere;
    private static int noiseSphereIndices;

    private record Mesh(GpuBuffer buffer, int indices) {}

    /** Cached geometry of static entries, keyed by entry id. Rebuilt when the world's contents change. */
    private static final Map<String, Mesh> MESHES = new HashMap<>();
    private static int meshesVersion = -1;

    /** Preview mesh: what the selection tool has placed so far (dots / image not yet saved). */
    private static Mesh preview;
    private static int previewVersion = -1;

    /**
     * Buffers from the frame's dynamic objects, closed at the start of the next frame's pass.
     * Static objects live in {@link #MESHES} and are freed on rebuild.
     */
    private static final List<GpuBuffer> FRAME_BUFFERS = new ArrayList<>();
    private static float lastStarAngle;

    private SkyFxRenderer() {
    }

    /**
     * After the sky disc is drawn: texture entries draw a full sphere, noise entries add a
     * translucent noise sphere.
     */
    public static void afterSkyDisc(RenderTarget target) {
        if (!WorldState.has(WorldEntry.Kind.SKY)) {
            return;
        }
        Matrix4f view = RenderSystem.getModelViewMatrixCopy();
        float night = nightFactor();
        for (WorldEntry e : WorldState.entries()) {
            if (e.kind != WorldEntry.Kind.SKY) {
                continue;
            }
            if ("texture".equals(e.skyType)) {
                ImageCache.Image image = ImageCache.resolve(e.texture);
                if (image == null) {
                    continue;
                }
                ensureSpheres();
                // Dark-at-night texture skies dim to 22% brightness at full night.
                float shade = e.darkAtNight ? Mth.lerp(night, 1.0f, 0.22f) : 1.0f;
                draw(target, "nmv sky texture", textureSphere, textureSphereIndices, view,
                        new Vector4f(shade, shade, shade, e.strength), texture(image.id()));
            } else if ("noise".equals(e.skyType)) {
                ensureSpheres();
                // The noise texture is requested before it is fetched. If it is not available yet,
                // get() returning null makes draw() skip the pass.
                FxTextures.wantNoise();
                // The noise sphere uses a fixed 55% alpha, scaled further by the entry's strength.
                draw(target, "nmv sky noise", noiseSphere, noiseSphereIndices, view,
                        new Vector4f(1.0f, 1.0f, 1.0f, 0.55f * e.strength),
                        FxTextures.get(FxTextures.NOISE));
            }
        }
    }

    /**
     * The object renderer, run after the celestial bodies are drawn: placed sky entries become
     * camera-facing quads, moving ones under the celestial rotation.
     *
     * <p>{@code starBrightness} drives the day/night fade of entries limited to a time of day.
     * While the selection tool places sky objects, the preview is drawn too.
     */
    public static void afterCelestial(RenderTarget target, PoseStack poseStack, float starAngle,
                                      float rainBrightness, float starBrightness) {
        lastStarAngle = starAngle;
        // Last frame's dynamic buffers are closed before anything new is built. The GPU work that
        // used them was submitted in an earlier frame, and each frame's buffers live exactly one
        // frame.
        closeFrameBuffers();
        boolean previewing = SelectionTool.mode() == SelectionTool.Mode.SKY_DOTS
                || SelectionTool.mode() == SelectionTool.Mode.SKY_IMAGE;
        boolean editing = SkyEditor.active();
        if (!WorldState.has(WorldEntry.Kind.SKY) && !previewing && !editing) {
            return;
        }
        rebuildMeshes();
        if (editing) {
            SkyEditor.pick(starAngle);
        }
        // The brightness is doubled and clamped, so the night fade is already complete at
        // brightness 0.5. For example, 0.25 gives 0.5.
        float night = Mth.clamp(starBrightness * 2.0f, 0.0f, 1.0f);

        for (WorldEntry e : WorldState.entries()) {
            // Entries with saved points are drawn from MESHES (rebuilt each frame when dynamic or
            // while editing). Entries without points have nothing to draw but the edit overlay, so
            // they are skipped with the editor off.
            if (e.kind != WorldEntry.Kind.SKY || !placed(e.skyType) || (!editing && e.points.isEmpty())) {
                continue;
            }
            float alpha = switch (e.time) {
                case "day" -> 1.0f - night;
                case "night" -> night;
                default -> 1.0f;
            };
            // Rain dims the stars; our art rides the same weather fade.
            alpha *= Mth.lerp(0.35f, 1.0f, rainBrightness) * e.strength;
            if (editing) {
                alpha = Math.max(alpha, 0.55f); // edited objects stay visible by day, too
            }
            // Objects at or below 1% alpha are skipped entirely, so no texture lookup or mesh
            // build happens for them.
            if (alpha <= 0.01f) {
                continue;
            }

            AbstractTexture texture;
            if ("image".equals(e.skyType)) {
                ImageCache.Image image = ImageCache.resolve(e.texture);
                if (image == null) {
                    continue;
                }
                texture = texture(image.id());
            } else {
                texture = FxTextures.get(FxTextures.WHITE); // dot/comet colour comes per-vertex
            }
            // In edit mode every entry is rebuilt each frame at its live time, so the mesh follows
            // edits that have not bumped the world version yet.
            Mesh mesh = (e.dynamic() || editing)
                    ? frame(buildObjects("nmv sky " + e.id, e, e.time())) : MESHES.get(e.id);
            poseStack.pushPose();
            if (e.moving) {
                // Turn with the stars, relative to the angle the entry was anchored at.
                poseStack.mulPose(Axis.YP.rotationDegrees(-90.0f));
                // The starAngle is in radians while anchorAngle is stored in degrees, so only the
                // anchor is converted. At the anchor angle the net rotation is zero.
                poseStack.mulPose(Axis.XP.rotation(starAngle - e.anchorAngle * Mth.DEG_TO_RAD));
                poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            }
            if (mesh != null) {
                drawWithPose(target, "nmv sky " + e.skyType, mesh, poseStack,
                        new Vector4f(1.0f, 1.0f, 1.0f, alpha), texture);
            }
            if (editing) {
                // Edit mode: frames around the hovered and selected objects, plus the selected
                // object's flight path.
                Mesh overlay = frame(buildEditorOverlay(e));
                if (overlay != null) {
                    drawWithPose(target, "nmv sky editor", overlay, poseStack,
                            new Vector4f(1.0f, 1.0f, 1.0f, 1.0f),
                            FxTextures.get(FxTextures.WHITE));
                }
            }
            poseStack.popPose();
        }
        if (previewing) {
            drawPreview(target, poseStack);
        }
    }

    /** The star angle of the last rendered frame. */
    public static float lastStarAngle() {
        return lastStarAngle;
    }

    /**
     * The rotation applied to a moving object at the given star angle, matching the pose used
     * when drawing it. Identity for fixed objects.
     */
    public static Matrix3f skyRotation(WorldEntry e, float starAngle) {
        if (!e.moving) {
            return new Matrix3f();
        }
        return new Matrix3f()
                .rotateY(-Mth.HALF_PI)
                .rotateX(starAngle - e.anchorAngle * Mth.DEG_TO_RAD)
                .rotateY(Mth.HALF_PI);
    }

    /** A frame's transient mesh, tracked so its GPU buffer closes at the next frame boundary. */
    private static Mesh frame(Mesh mesh) {
        if (mesh != null) {
            FRAME_BUFFERS.add(mesh.buffer());
        }
        return mesh;
    }

    private static void closeFrameBuffers() {
        FRAME_BUFFERS.forEach(GpuBuffer::close);
        FRAME_BUFFERS.clear();
    }

    /**
     * The placing preview, built from the selection tool's state. Rebuilt only when that state
     * changes.
     */
    private static void drawPreview(RenderTarget target, PoseStack poseStack) {
        // The preview is rebuilt on a version change or on a null cache. Because an empty preview
        // stays null, it is recomputed every frame until there is something to show.
        if (previewVersion != SelectionTool.previewVersion() || preview == null) {
            if (preview != null) {
                // The old preview buffer is owned here and not listed in FRAME_BUFFERS, so it has
                // to be closed by hand before it is replaced.
                preview.buffer().close();
            }
            previewVersion = SelectionTool.previewVersion();
            List<SkyObject> points = new ArrayList<>();
            if (SelectionTool.mode() == SelectionTool.Mode.SKY_DOTS) {
                for (WorldEntry.SkyPoint p : SelectionTool.DOTS) {
                    points.add(SkyObject.simple(SkyObject.Shape.DOT, p.yaw(), p.pitch(), p.color(), p.size()));
                }
            } else if (SelectionTool.imageSet) {
                if (SelectionTool.placingComet) {
                    // The comet renders with its tail, so the preview shows the shape being placed.
                    SkyObject c = SkyObject.simple(SkyObject.Shape.COMET, SelectionTool.imageYaw,
                            SelectionTool.imagePitch, SelectionTool.cometColor, SelectionTool.cometSize);
                    c.tail = SelectionTool.cometTail;
                    c.angle = SelectionTool.cometAngle;
                    points.add(c);
                } else {
                    points.add(SkyObject.simple(SkyObject.Shape.IMAGE, SelectionTool.imageYaw,
                            SelectionTool.imagePitch, 0xffffff, SelectionTool.imageSize));
                }
            }
            preview = points.isEmpty() ? null : build("nmv sky preview", points, 0f);
        }
        if (preview == null) {
            return;
        }
        AbstractTexture texture = FxTextures.get(FxTextures.WHITE);
        if (SelectionTool.mode() == SelectionTool.Mode.SKY_IMAGE && !SelectionTool.placingComet) {
            ImageCache.Image image = ImageCache.resolve(VisualsScreen.texture());
            if (image != null) {
                texture = texture(image.id());
            }
        }
        drawWithPose(target, "nmv sky preview", preview, poseStack,
                new Vector4f(1.0f, 1.0f, 1.0f, 0.9f), texture);
    }

    private static void rebuildMeshes() {
        // Static meshes depend only on world contents, so a matching version means the cached
        // buffers are still valid.
        if (meshesVersion == WorldState.version()) {
            return;
        }
        meshesVersion = WorldState.version();
        // Every cached buffer is closed before the map is refilled. Entries that no longer exist
        // would otherwise keep their GPU buffers alive.
        MESHES.values().forEach(m -> m.buffer().close());
        MESHES.clear();
        for (WorldEntry e : WorldState.entries()) {
            // Dynamic entries are skipped because they are built per frame in afterCelestial.
            // Static ones are evaluated once at time 0.
            if (e.kind == WorldEntry.Kind.SKY && !e.points.isEmpty() && placed(e.skyType) && !e.dynamic()) {
                Mesh mesh = buildObjects("nmv sky " + e.id, e, 0f);
                if (mesh != null) {
                    MESHES.put(e.id, mesh);
                }
            }
        }
    }

    private static boolean placed(String skyType) {
        return "dots".equals(skyType) || "image".equals(skyType) || "comet".equals(skyType);
    }

    /** An entry's objects as one mesh, evaluated at {@code time} (static entries pass 0). */
    private static Mesh buildObjects(String name, WorldEntry e, float time) {
        return build(name, e.points, time);
    }

    /**
     * One mesh over a set of objects evaluated at {@code time}: quads around each live object's
     * position, sprite UVs, and the object's animated tint. Returns null when nothing was emitted.
     */
    private static Mesh build(String name, List<SkyObject> objects, float time) {
        VertexFormat format = DefaultVertexFormat.POSITION_TEX_COLOR;
        // Capacity is a starting size: two quads (head and tail) of four vertices per object, at
        // least one. Waves add more vertices than this, so the builder must be able to grow past
        // it.
        try (ByteBufferBuilder bytes = new ByteBufferBuilder(Math.max(1, objects.size()) * 2 * 4 * format.getVertexSize())) {
            BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, format);
            for (SkyObject o : objects) {
                if (!o.aliveAt(time)) {
                    continue;
                }
                emit(builder, o, time);
            }
            try (MeshData mesh = builder.build()) {
                // An empty builder yields null here, for instance when every object is dead at
                // this time; callers treat a null mesh as nothing to draw.
                if (mesh == null) {
                    return null;
                }
                GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> name,
                        GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
                return new Mesh(buffer, mesh.drawState().indexCount());
            }
        }
    }

    /**
     * One object at time {@code t}: optional tail, head quad, and optional waves.
     */
    private static void emit(BufferBuilder builder, SkyObject o, float t) {
        Vector3f dir = o.direction(t);
        Vector3f center = new Vector3f(dir).mul(RADIUS);
        Matrix3f rot = facing(dir);
        float s = o.size;
        float bright = o.blinkAt(t);
        int rgb = o.colorAt(t);
        int argb = Colors.argb(bright, rgb);
        float turn = o.rotationAt(t) * Mth.DEG_TO_RAD;
        // Tail: a quad behind the head, fading from a dimmed colour to transparent at its tip.
        float comet = o.cometAt(t);
        float tailAngle = o.angle * Mth.DEG_TO_RAD + turn;
        // A moving object's tail points against its motion, taken in the object's own basis
        // (local = rot^T · world).
        Vector3f motion = o.motion(t);
        if (motion != null) {
            // The basis from facing() is orthonormal, so its transpose is its inverse and carries
            // world motion into the quad's own x/y plane.
            Vector3f local = new Matrix3f(rot).transpose().transform(motion);
            // When the motion is almost parallel to the view direction its projection on the quad
            // plane is near zero and atan2 would be noise, so the fixed tail angle is kept.
            if (local.x * local.x + local.y * local.y > 1e-12f) {
                // The sign is flipped so the tail points away from the direction of travel. For
                // local motion (1, 0) the angle is π, so the tail extends along -x.
                tailAngle = (float) Math.atan2(-local.y, -local.x);
            }
        }
        // Dots get a hash-stable spin, comets align with their tail, others use the animated
        // rotation only.
        float headAngle = switch (o.shape) {
            case DOT -> spin(o) + turn;
            case COMET -> tailAngle;
            default -> turn;
        };
        if (comet > 0 && o.tail > 0) {
            // The tail length scales with the comet progress. For example, size 2, tail 3 and
            // comet 1 give 12 units.
            float len = s * 2.0f * o.tail * comet;
            float hw = s;
            // The tail fades from 55% colour at the head end down to 25% at the tip. The tail
            // starts 0.6·size out from the centre, so it tucks under the head quad.
            int tailBase = Colors.argb(0.9f * bright, darker(rgb, 0.55f));
            int tailTip = darker(rgb, 0.25f);
            corner(builder, rot, center, tailAngle, s * 0.6f, -hw, 0, 1, tailBase);
            corner(builder, rot, center, tailAngle, s * 0.6f + len, -hw, 1, 1, tailTip);
            corner(builder, rot, center, tailAngle, s * 0.6f + len, hw, 1, 0, tailTip);
            corner(builder, rot, center, tailAngle, s * 0.6f, hw, 0, 0, tailBase);
        }
        corner(builder, rot, center, headAngle, -s, -s, 0, 1, argb);
        corner(builder, rot, center, headAngle, s, -s, 1, 1, argb);
        corner(builder, rot, center, headAngle, s, s, 1, 0, argb);
        corner(builder, rot, center, headAngle, -s, s, 0, 0, argb);
        // Waves: rings spreading out from the object, spaced by waveLength × size.
        if (o.waves) {
            waves(builder, o, rot, center, s, rgb, bright, t);
        }
    }

    /** The wave rings: each ring's radius grows with time, fading as it travels outwards. */
    private static void waves(BufferBuilder builder, SkyObject o, Matrix3f rot,
                              Vector3f center, float s, int rgb, float bright, float t) {
        final int segments = 28;
        float step = o.waveLength * s;
        // The width has a floor of 0.12, so rings around tiny objects stay visible. At size 2, for
        // example, the width is 0.24.
        float width = Math.max(0.12f, s * 0.12f);
        float base = s * 1.3f;
        // The phase cycles through [0,1) every 1.6 time units. Ring i sits at offset i + phase, so
        // when a ring finishes its cycle the next ring takes over its position.
        float phase = (t / SkyObject.WAVE_PERIOD) % 1f;
        for (int i = 0; i < o.waveCount; i++) {
            // Here k runs from 0 towards 1 across all rings. The (1-k)² factor fades the outer
            // rings out, and the min(1, 3·offset) factor fades a newborn ring in. For example, an
            // offset of 0.1 gives ×0.3.
            float k = (i + phase) / o.waveCount;
            float r = base + (i + phase) * step;
            float fade = (1.0f - k) * (1.0f - k) * Math.min(1f, (i + phase) * 3f);
            if (fade <= 0.01f) {
                continue;
            }
            int argb = Colors.argb(fade * bright * 0.9f, rgb);
            for (int j = 0; j < segments; j++) {
                float a0 = j * Mth.TWO_PI / segments;
                float a1 = (j + 1) * Mth.TWO_PI / segments;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // One quad between the inner and outer radius.
                corner(builder, rot, center, 0, c0 * r, s0 * r, 0, 1, argb);
                corner(builder, rot, center, 0, c0 * (r + width), s0 * (r + width), 1, 1, argb);
                corner(builder, rot, center, 0, c1 * (r + width), s1 * (r + width), 1, 0, argb);
                corner(builder, rot, center, 0, c1 * r, s1 * r, 0, 0, argb);
            }
        }
    }

    /**
     * The edit-mode overlay: hollow square frames around the hovered object (gold) and the
     * selected one (cyan), plus the selected object's route as dotted legs with waypoint markers.
     */
    private static Mesh buildEditorOverlay(WorldEntry e) {
        SkyEditor.Ref hover = SkyEditor.hovered();
        SkyEditor.Ref selected = SkyEditor.selected();
        // The index is bounds-checked because the editor's reference can outlive a removed point.
        boolean hoverHere = hover != null && hover.entryId().equals(e.id) && hover.index() < e.points.size();
        boolean selectedHere = selected != null && selected.entryId().equals(e.id)
                && selected.index() < e.points.size();
        Vector3f pathTarget = selectedHere
                ? SkyEditor.pathPreview(e) : null;
        if (!hoverHere && !selectedHere) {
            return null;
        }
        VertexFormat format = DefaultVertexFormat.POSITION_TEX_COLOR;
        float t = e.time();
        try (ByteBufferBuilder bytes = new ByteBufferBuilder(1024 * format.getVertexSize())) {
            BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, format);
            if (selectedHere) {
                SkyObject o = e.points.get(selected.index());
                // The selection frame stands off the object (object radius + margin), so it
                // never overlaps the quad drawn for the object itself.
                frameAround(builder, o.direction(t), o.size * 1.6f + 1.2f, 0xFF3DE0FF);
                if (o.hasPath() || pathTarget != null) {
                    // The waypoint is added to the list that route() returns. This assumes that
                    // list is a fresh, mutable copy.
                    List<Vector3f> route = o.route();
                    if (pathTarget != null) {
                        route.add(pathTarget); // the unsaved leg, in white
                    }
                    for (int k = 0; k + 1 < route.size(); k++) {
                        Vector3f a = route.get(k), b = route.get(k + 1);
                        float deg = (float) Math.toDegrees(
                                Math.acos(Mth.clamp(a.dot(b), -1f, 1f)));
                        // Dots are placed about one per 1.5° of arc, clamped to between 2 and 40
                        // steps. A 30° leg, for example, gets 20 steps, and the dots are drawn for
                        // i = 1 to 19, leaving the endpoints to the markers.
                        int steps = Math.max(2, Math.min(40, Math.round(deg / 1.5f)));
                        for (int i = 1; i < steps; i++) {
                            square(builder, slerp(a, b, (float) i / steps), 0.35f,
                                    pathTarget != null && k == route.size() - 2
                                            ? 0x80FFFFFF : 0xB03DE0FF);
                        }
                        square(builder, b, 1.0f,
                                k == route.size() - 2 && pathTarget != null
                                        ? 0xFFFFFFFF : 0xFFFFE14D);
                    }
                }
            }
            // A hovered object that is also the selected one keeps only its cyan frame.
            if (hoverHere && (!selectedHere || hover.index() != selected.index())) {
                SkyObject o = e.points.get(hover.index());
                frameAround(builder, o.direction(t), o.size * 1.6f + 1.2f, 0xFFFFE14D);
            }
            try (MeshData mesh = builder.build()) {
                if (mesh == null) {
                    return null;
                }
                GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "nmv sky editor",
                        GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
                return new Mesh(buffer, mesh.drawState().indexCount());
            }
        }
    }

    /** A thick hollow square on the sky sphere around a direction. */
    private static void frameAround(BufferBuilder builder, Vector3f dir, float r, int argb) {
        Vector3f center = new Vector3f(dir).mul(RADIUS);
        Matrix3f rot = facing(dir);
        float w = Math.max(0.25f, r * 0.08f);
        bar(builder, rot, center, -r, r - w, r, r, argb);
        bar(builder, rot, center, -r, -r, r, -r + w, argb);
        bar(builder, rot, center, -r, -r, -r + w, r, argb);
        bar(builder, rot, center, r - w, -r, r, r, argb);
    }

    /** One solid axis-aligned quad in the local tangent plane (path dots and waypoints). */
    private static void square(BufferBuilder builder, Vector3f dir, float r, int argb) {
        bar(builder, facing(dir), new Vector3f(dir).mul(RADIUS), -r, -r, r, r, argb);
    }

    /** A solid rectangle in the object's local tangent plane, as one quad of corners. */
    private static void bar(BufferBuilder builder, Matrix3f rot, Vector3f center,
                            float x0, float y0, float x1, float y1, int argb) {
        corner(builder, rot, center, 0, x0, y0, 0, 1, argb);
        corner(builder, rot, center, 0, x1, y0, 1, 1, argb);
        corner(builder, rot, center, 0, x1, y1, 1, 0, argb);
        corner(builder, rot, center, 0, x0, y1, 0, 0, argb);
    }

    private static Matrix3f facing(Vector3f dir) {
        // Build an orthonormal basis where the quad plane faces the player and +Y is "up".
        Vector3f up = Math.abs(dir.y) > 0.98f ? new Vector3f(0, 0, 1) : new Vector3f(0, 1, 0);
        // The basis is oriented towards the negated direction, so the quad's front faces the
        // viewer at the origin.
        return new Matrix3f().rotateTowards(new Vector3f(dir).negate(), up);
    }

    /** Spherical interpolation between unit vectors (the nearer endpoint when nearly parallel). */
    static Vector3f slerp(Vector3f a, Vector3f b, float s) {
        float dot = Mth.clamp(a.dot(b), -1f, 1f);
        float theta = (float) Math.acos(dot);
        float sin = Mth.sin(theta);
        // Both cases return an endpoint: near-identical vectors, and near-opposite ones where sin
        // θ would blow up the division.
        if (theta < 1.0e-4f || sin < 1.0e-4f) {
            return new Vector3f(s < 0.5f ? a : b);
        }
        float wa = Mth.sin((1 - s) * theta) / sin;
        float wb = Mth.sin(s * theta) / sin;
        return new Vector3f(a).mul(wa).add(new Vector3f(b).mul(wb)).normalize();
    }

    private static void corner(BufferBuilder builder, Matrix3f rot, Vector3f center, float angle, float x, float y,
                               float u, float v, int argb) {
        float c = Mth.cos(angle);
        float sn = Mth.sin(angle);
        // The vector is rotated in-plane by angle, then placed by rot and moved out onto the
        // sphere at center.
        Vector3f local = new Vector3f(x * c - y * sn, x * sn + y * c, 0).mul(rot).add(center);
        builder.addVertex(local).setUv(u, v).setColor(argb);
    }

    /** A dot's stable spin in [0°, 90°] — a fixed hash of its position, never frame time. */
    private static float spin(SkyObject p) {
        // The hash uses only yaw and pitch, so a dot keeps the same spin across rebuilds. The
        // result is in [0, π/2], and for a square that covers every distinct orientation.
        int h = Float.floatToIntBits(p.yaw * 31.0f + p.pitch * 17.0f);
        h ^= (h >>> 13);
        h *= 0x5bd1e995;
        // Sixteen hash bits are scaled to [0,1]. For example, 0x8000 maps to about 0.5, which is
        // roughly 45°.
        return ((h >>> 8 & 0xFFFF) / 65535.0f) * Mth.HALF_PI;
    }

    /** A colour scaled along the tail gradient (head full, tail tip faint). */
    private static int darker(int rgb, float k) {
        int r = Math.round(((rgb >> 16) & 0xFF) * k);
        int g = Math.round(((rgb >> 8) & 0xFF) * k);
        int b = Math.round((rgb & 0xFF) * k);
        // Alpha is dropped. The tail tip is therefore fully transparent, while the head end gets
        // its alpha from Colors.argb.
        return (r << 16) | (g << 8) | b;
    }

    /** Unit direction for a yaw + pitch in degrees. */
    public static Vector3f direction(float yaw, float pitch) {
        float y = yaw * Mth.DEG_TO_RAD;
        float p = pitch * Mth.DEG_TO_RAD;
        return new Vector3f(-Mth.sin(y) * Mth.cos(p), -Mth.sin(p), Mth.cos(y) * Mth.cos(p));
    }

    private static void ensureSpheres() {
        if (textureSphere != null) {
            return;
        }
        Mesh tex = sphere("nmv sky texture sphere", 1.0f, 1.0f);
        textureSphere = tex.buffer();
        textureSphereIndices = tex.indices();
        Mesh noise = sphere("nmv sky noise sphere", 36.0f, 18.0f);
        noiseSphere = noise.buffer();
        noiseSphereIndices = noise.indices();
    }

    private static Mesh sphere(String name, float uRepeat, float vRepeat) {
        final int slices = 32;
        final int stacks = 16;
        VertexFormat format = DefaultVertexFormat.POSITION_TEX_COLOR;
        // The size is exact: one quad of four vertices per slice and stack, 32·16·4 = 2048
        // vertices.
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(slices * stacks * 4 * format.getVertexSize())) {
            BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, format);
            for (int i = 0; i < stacks; i++) {
                float t0 = (float) i / stacks;
                float t1 = (float) (i + 1) / stacks;
                for (int j = 0; j < slices; j++) {
                    float s0 = (float) j / slices;
                    float s1 = (float) (j + 1) / slices;
                    vertex(builder, s0, t0, uRepeat, vRepeat);
                    vertex(builder, s0, t1, uRepeat, vRepeat);
                    vertex(builder, s1, t1, uRepeat, vRepeat);
                    vertex(builder, s1, t0, uRepeat, vRepeat);
                }
            }
            // The sphere always has geometry, so a null result here would be an error rather than
            // an empty mesh.
            try (MeshData mesh = builder.buildOrThrow()) {
                GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> name, GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
                return new Mesh(buffer, mesh.drawState().indexCount());
            }
        }
    }

    private static void vertex(BufferBuilder builder, float s, float t, float uRepeat, float vRepeat) {
        float theta = s * Mth.TWO_PI;
        // Phi runs from 0 to π, top to bottom, and theta wraps all the way around. The UVs are
        // repeated uRepeat and vRepeat times, 36×18 for the noise sphere.
        float phi = t * Mth.PI;
        float x = Mth.sin(phi) * Mth.cos(theta) * RADIUS;
        float y = Mth.cos(phi) * RADIUS;
        float z = Mth.sin(phi) * Mth.sin(theta) * RADIUS;
        builder.addVertex(x, y, z).setUv(s * uRepeat, t * vRepeat).setColor(0xFFFFFFFF);
    }

    private static void drawWithPose(RenderTarget target, String label, Mesh mesh, PoseStack poseStack, Vector4f color, AbstractTexture texture) {
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        stack.pushMatrix();
        stack.mul(poseStack.last().pose());
        // The stack is copied because it is popped right after this call, while the transforms
        // were already written.
        draw(target, label, mesh.buffer(), mesh.indices(), new Matrix4f(stack), color, texture);
        stack.popMatrix();
    }

    private static void draw(RenderTarget target, String label, GpuBuffer buffer, int indices, Matrix4f view, Vector4f color, AbstractTexture texture) {
        // A missing texture or an empty mesh skips the whole render pass.
        if (texture == null || indices <= 0) {
            return;
        }
        RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBuffer indexBuffer = quads.getBuffer(indices);
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(view, color);
        // No clear values are given, so the pass draws over what is already in the colour and
        // depth targets.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> label,
                target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderPipelines.END_SKY);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.bindTexture("Sampler0", texture.getTextureView(), texture.getSampler());
            pass.setVertexBuffer(0, buffer.slice());
            pass.setIndexBuffer(indexBuffer, quads.type());
            pass.drawIndexed(indices, 1, 0, 0, 0);
        }
    }

    /** The texture to sample; null for missing/not-yet-uploaded images (also skips the pass). */
    private static AbstractTexture texture(Identifier id) {
        try {
            return Minecraft.getInstance().getTextureManager().getTexture(id);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** 0 at noon, 1 fully night — from the same attribute the vanilla stars follow. */
    private static float nightFactor() {
        try {
            Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
            Float stars = camera.attributeProbe().getValue(EnvironmentAttributes.STAR_BRIGHTNESS, 1.0f);
            // The same doubling as in afterCelestial is used. A null value or a failed probe
            // counts as full day.
            return stars == null ? 0.0f : Mth.clamp(stars * 2.0f, 0.0f, 1.0f);
        } catch (RuntimeException e) {
            return 0.0f;
        }
    }
}
