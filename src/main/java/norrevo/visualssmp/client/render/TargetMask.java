/*
 * Masks chosen targets so that a post-processing effect shows only on them. During world
 * rendering, callers register entity model silhouettes, whole blocks and cube-shaped aura volumes
 * for each effect kind, each with a strength. drawMasks turns every non-empty layer into
 * camera-relative geometry and draws it into that layer's own screen-sized mask, depth-tested
 * against the main frame's depth without writing depth. composite then copies the main color, runs
 * the layer's post chain on the copy, blends the result back into the main target with the mask,
 * and clears all per-frame layer state. The order per frame is registration, then drawMasks, then
 * composite; a runtime error in either stage sets a shared failed flag that stops masking until
 * onResourcesReloaded clears it.
 */
package norrevo.visualssmp.client.render;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.effect.EffectKind;

public final class TargetMask {
    /**
     * Culling is off so both sides of model and block faces reach the mask, and since depth is not
     * written, targets drawn earlier into the mask never depth-block later ones.
     */
    private static final RenderPipeline SURFACE = RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
            .withLocation(NoMoreVisuals.id("pipeline/target_mask_surface"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            // Поверхности целей проверяются по глубине основного кадра (LESS_THAN), без записи глубины.
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN, false))
            .withCull(false)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .build();
    /**
     * Same depth rules as SURFACE but with culling on, so the winding that cube gives each face
     * decides which half of an aura cube is drawn.
     */
    private static final RenderPipeline VOLUME = RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
            .withLocation(NoMoreVisuals.id("pipeline/target_mask_volume"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN, false))
            .withCull(true)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .build();
    /**
     * Full-screen pass with translucent blending into the main target, reading the processed copy
     * through InSampler and the layer mask through MaskSampler; the fragment shader decides how
     * they mix.
     */
    private static final RenderPipeline BLEND = RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
            .withLocation(NoMoreVisuals.id("pipeline/target_mask_blend"))
            .withVertexShader(Identifier.withDefaultNamespace("core/screenquad"))
            .withFragmentShader(NoMoreVisuals.id("post/nmv_mask_blend"))
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withSampler("InSampler")
                    .withSampler("MaskSampler")
                    .build())
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .build();

    /**
     * Aura volume: a cube centred at x, y, z in world coordinates with half-width r, so each side
     * is 2r long.
     */
    private record Box(double x, double y, double z, double r) {}

    // Закрывает вместе и MeshData, и его аллокатор (если он свой).
    private record Mesh(ByteBufferBuilder bytes, MeshData data) {
        void close() {
            if (data != null) {
                data.close();
            }
            if (bytes != null) {
                bytes.close();
            }
        }
    }

    // Буферы кадра закрываем на СЛЕДУЮЩЕМ drawMasks, а не сразу.
    private static final List<GpuBuffer> FRAME_BUFFERS = new ArrayList<>();

    /**
     * Holds one effect kind's state for a frame: the highest strength requested, the collected
     * targets, and the drawn flag that tells composite the mask was filled this frame. The mask
     * and byte allocator are kept across frames and reused.
     */
    private static final class Layer {
        float strength;
        ByteBufferBuilder bytes;
        BufferBuilder surfaces;
        final List<Box> boxes = new ArrayList<>();
        final List<BlockPos> blocks = new ArrayList<>();
        TextureTarget mask;
        boolean drawn;

        /**
         * An empty layer is skipped by drawMasks, so its mask is neither resized nor cleared and
         * its drawn flag stays false.
         */
        boolean empty() {
            return surfaces == null && boxes.isEmpty() && blocks.isEmpty();
        }
    }

    /**
     * EnumMap iterates in EffectKind declaration order, so layers are masked and composited in
     * that fixed order; entries are never removed, only emptied by composite.
     */
    private static final Map<EffectKind, Layer> LAYERS = new EnumMap<>(EffectKind.class);
    // Модели целей пишутся в маску только во время отрисовки мира.
    public static boolean levelRendering;
    public static GraphicsResourceAllocator allocator;
    /**
     * Scratch copy of the main color, shared by all layers in composite; each layer refills it
     * before its chain runs.
     */
    private static TextureTarget copy;
    /**
     * Set by the first RuntimeException in drawMasks or composite; while it is true, both stop
     * drawing until onResourcesReloaded resets it.
     */
    private static boolean failed;
    /**
     * Style and strength of the entity being rendered now, set by beginEntity and read by model.
     */
    private static EffectKind entityStyle;
    private static float entityStrength;

    private TargetMask() {
    }

    /**
     * Returns a kind only if its id matches and it is in the POST category; null, empty, unknown
     * or other-category ids give null, which turns masking off for that caller.
     */
    public static EffectKind style(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }

        for (EffectKind kind : EffectKind.values()) {
            if (kind.category == EffectKind.Category.POST && kind.id.equals(id)) {
                return kind;
            }
        }
        return null;
    }

    /**
     * Creates the layer on first use and keeps the largest strength seen this frame, e.g. requests
     * of 0.3, 0.7 and 0.5 leave 0.7; composite resets it to 0.
     */
    private static Layer layer(EffectKind style, float strength) {
        Layer layer = LAYERS.computeIfAbsent(style, ignored -> new Layer());
        layer.strength = Math.max(layer.strength, strength);
        return layer;
    }

    /** VertexConsumer, в который модель цели пишет свой силуэт. */
    public static VertexConsumer surfaces(EffectKind style, float strength) {
        Layer layer = layer(style, strength);
        // The builder is created on the first call of a frame and the same one is returned
        // afterwards, so all models of this style go into one mesh; drawMasks builds it and sets
        // the field back to null, while the allocator behind it is created once and kept.
        if (layer.surfaces == null) {
            if (layer.bytes == null) {
                layer.bytes = new ByteBufferBuilder(16384);
            }
            layer.surfaces = new BufferBuilder(layer.bytes, PrimitiveTopology.QUADS,
                    DefaultVertexFormat.POSITION_COLOR);
        }
        return layer.surfaces;
    }

    /** Запоминает стиль и силу для текущей сущности; вне отрисовки мира стиль сбрасывается. */
    public static void beginEntity(String effect, float strength) {
        // Outside world rendering the style is cleared, so model does nothing for this entity;
        // strength is stored either way and only matters once a style is set.
        entityStyle = levelRendering ? style(effect) : null;
        entityStrength = strength;
    }

    /**
     * Повторно рисует модель текущей сущности в маску её стиля с тем же состоянием анимации и pose.
     */
    public static void model(Model model, Object animationState, PoseStack pose) {
        // A null style or model returns before surfaces is called, so no layer is created or
        // strengthened.
        EffectKind style = entityStyle;
        if (style == null || model == null) {
            return;
        }
        // The animation is set up again before drawing so the silhouette follows the given state;
        // any RuntimeException from the model is swallowed, leaving this entity out of the mask
        // instead of stopping the frame.
        try {
            model.setupAnim(animationState);
            model.renderToBuffer(pose, surfaces(style, entityStrength),
                    15728880, OverlayTexture.NO_OVERLAY, -1);
        } catch (RuntimeException ignored) {
        }
    }

    public static void block(EffectKind style, float strength, BlockPos pos) {
        // Duplicates are not filtered, so a block added twice is drawn twice.
        layer(style, strength).blocks.add(pos);
    }

    public static void aura(EffectKind style, float strength, double x, double y, double z, double r) {
        // A zero or negative radius is dropped without creating a layer or raising its strength.
        if (r > 0.0D) {
            layer(style, strength).boxes.add(new Box(x, y, z, r));
        }
    }

    public static void drawMasks() {
        // Last frame's vertex buffers are closed before any early return, so only the current
        // frame's buffers stay open.
        FRAME_BUFFERS.forEach(GpuBuffer::close);
        FRAME_BUFFERS.clear();

        // With nothing registered or masking turned off, no layer is marked drawn, so composite
        // skips them all.
        if (LAYERS.isEmpty() || failed) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        RenderTarget main = client.gameRenderer.mainRenderTarget();
        // Without main color or depth there is nothing to test against; layers keep their targets
        // until composite clears them.
        if (main.getColorTexture() == null || main.getDepthTextureView() == null) {
            return;
        }
        // Positions are made camera-relative in doubles before the cast to float, so large world
        // coordinates keep their precision; the view matrix is copied so later changes to the
        // model-view stack do not reach it.
        Vec3 cam = client.gameRenderer.mainCamera().position();
        Matrix4f view = new Matrix4f(RenderSystem.getModelViewStack());

        try {
            CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
            for (Layer layer : LAYERS.values()) {
                if (layer.empty()) {
                    continue;
                }
                // The mask follows the main target's size and is cleared to transparent black, so
                // pixels covered by no target stay zero.
                layer.mask = sized(layer.mask, "nmv target mask", main);
                encoder.clearColorTexture(layer.mask.getColorTexture(), new Vector4f(0.0F, 0.0F, 0.0F, 0.0F));

                // With culling on, the first pass uses inverted winding and white, so the far
                // faces of each cube survive; the second uses outward winding and opaque black, so
                // the near faces survive and are drawn after the far ones.
                if (!layer.boxes.isEmpty()) {
                    drawMesh(layer.mask, main, VOLUME,
                            boxes(layer.boxes, cam, false, 0xFFFFFFFF), view, "nmv aura back");
                    drawMesh(layer.mask, main, VOLUME,
                            boxes(layer.boxes, cam, true, 0xFF000000), view, "nmv aura front");
                }

                if (!layer.blocks.isEmpty()) {
                    drawMesh(layer.mask, main, SURFACE, blocks(layer.blocks, cam),
                            view, "nmv target blocks");
                }

                if (layer.surfaces != null) {
                    // Тела рисуются с матрицей, сжатой на 0.4% к камере.
                    Matrix4f closer = new Matrix4f(view).scale(0.996F);
                    drawMesh(layer.mask, main, SURFACE, new Mesh(null, layer.surfaces.build()),
                            closer, "nmv target bodies");
                    layer.surfaces = null;
                }
                // Set even when every mesh was empty, so composite still runs this layer with its
                // cleared mask.
                layer.drawn = true;
            }
        } catch (RuntimeException exception) {
            // composite checks failed too, so after this no layer is composited, including those
            // already drawn this frame.
            failed = true;
            NoMoreVisuals.LOGGER.warn("Маска целей не рисуется, выключаю: {}", exception.toString());
        }
    }

    private static TextureTarget sized(TextureTarget target, String label, RenderTarget like) {
        // The target is reused while its size matches like; otherwise the old one is destroyed and
        // a new RGBA8 target is made, so a window resize reallocates on the next use.
        if (target == null || target.width != like.width || target.height != like.height) {
            if (target != null) {
                target.destroyBuffers();
            }
            target = new TextureTarget(label, like.width, like.height, false, GpuFormat.RGBA8_UNORM);
        }
        return target;
    }

    /** Рисует меш в маску с глубиной основного кадра и затем закрывает его. */
    private static void drawMesh(RenderTarget mask, RenderTarget main, RenderPipeline pipeline,
                                 Mesh mesh, Matrix4f view, String label) {
        // The finally closes the mesh on every path, including the early return for an empty mesh
        // and exceptions from the GPU calls.
        try {
            MeshData data = mesh.data();
            int indexCount = data == null ? 0 : data.drawState().indexCount();
            if (indexCount <= 0) {
                return;
            }

            // The buffer is kept in FRAME_BUFFERS and closed at the start of the next drawMasks,
            // so it stays open for the rest of this frame.
            GpuBuffer vertexBuffer = RenderSystem.getDevice().createBuffer(
                    () -> label, 32, data.vertexBuffer());
            FRAME_BUFFERS.add(vertexBuffer);
            RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
            GpuBuffer indexBuffer = quads.getBuffer(indexCount);
            GpuBufferSlice transform = RenderSystem.getDynamicUniforms()
                    .writeTransform(view, new Vector4f(1.0F, 1.0F, 1.0F, 1.0F));

            // Renders into the mask color but tests against the main target's depth; both clear
            // values are empty, so earlier mask passes and the scene depth are left in place.
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> label,
                    mask.getColorTextureView(), Optional.empty(),
                    main.getDepthTextureView(), OptionalDouble.empty()
            )) {
                pass.setPipeline(pipeline);
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("DynamicTransforms", transform);
                pass.setVertexBuffer(0, vertexBuffer.slice());
                pass.setIndexBuffer(indexBuffer, quads.type());
                pass.drawIndexed(indexCount, 1, 0, 0, 0);
            }
        } finally {
            mesh.close();
        }
    }

    private static Mesh boxes(List<Box> boxes, Vec3 cam, boolean outward, int color) {
        // Capacity is 24 vertices per cube (6 faces of 4) at 16 bytes per POSITION_COLOR vertex
        // plus 64 spare, e.g. 3 boxes need 3*384+64 = 1216 bytes.
        ByteBufferBuilder bytes = new ByteBufferBuilder(boxes.size() * 24 * 16 + 64);
        BufferBuilder buf = new BufferBuilder(bytes, PrimitiveTopology.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        for (Box b : boxes) {
            // Each corner is the centre minus or plus r, minus the camera, e.g. centre x 100.5, r
            // 2, camera x 98 gives x0 = 0.5 and x1 = 4.5.
            float x0 = (float) (b.x - b.r - cam.x);
            float y0 = (float) (b.y - b.r - cam.y);
            float z0 = (float) (b.z - b.r - cam.z);
            float x1 = (float) (b.x + b.r - cam.x);
            float y1 = (float) (b.y + b.r - cam.y);
            float z1 = (float) (b.z + b.r - cam.z);
            cube(buf, x0, y0, z0, x1, y1, z1, outward, color);
        }
        return new Mesh(bytes, buf.build());
    }

    private static Mesh blocks(List<BlockPos> blocks, Vec3 cam) {
        ByteBufferBuilder bytes = new ByteBufferBuilder(blocks.size() * 24 * 16 + 64);
        BufferBuilder buf = new BufferBuilder(bytes, PrimitiveTopology.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        // Growing each block by 0.002 per side puts the cube just in front of the block's own
        // faces so it passes LESS_THAN, e.g. a block at relative x 5 spans 4.998 to 6.002.
        float e = 0.002F; // чуть раздуть блок
        for (BlockPos p : blocks) {
            float x0 = (float) (p.getX() - cam.x);
            float y0 = (float) (p.getY() - cam.y);
            float z0 = (float) (p.getZ() - cam.z);
            cube(buf, x0 - e, y0 - e, z0 - e, x0 + 1 + e, y0 + 1 + e, z0 + 1 + e, true, 0xFFFFFFFF);
        }
        return new Mesh(bytes, buf.build());
    }

    private static void cube(BufferBuilder buf, float x0, float y0, float z0, float x1, float y1, float z1,
                             boolean outward, int color) {
        // Each row is one face as four x, y, z corners ordered so that, with outward set, the
        // right-hand normal points out of the cube, e.g. the bottom row steps +X then +Z, giving
        // normal -Y.
        float[][] f = {
                {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1}, // низ
                {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0}, // верх
                {x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0}, // -Z
                {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1}, // +Z
                {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0}, // -X
                {x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1}, // +X
        };
        for (float[] q : f) {
            for (int i = 0; i < 4; i++) {
                // Clearing outward reverses the corner order so each face points into the cube,
                // which is how VOLUME's culling keeps the far side.
                int o = outward ? i : 3 - i;
                buf.addVertex(q[o * 3], q[o * 3 + 1], q[o * 3 + 2]).setColor(color);
            }
        }
    }

    public static void composite(RenderTarget main, GraphicsResourceAllocator allocator) {
        // This return comes before the try, so the finally does not run and layer contents are not
        // cleared by this call.
        if (LAYERS.isEmpty() || allocator == null) {
            return;
        }

        try {
            for (Map.Entry<EffectKind, Layer> entry : LAYERS.entrySet()) {
                Layer layer = entry.getValue();
                // Checking failed here also covers a failure in drawMasks earlier in the same
                // frame.
                if (!layer.drawn || layer.mask == null || failed) {
                    continue;
                }

                // Сила эффекта ×1.25, в пределах [0.25, 1].
                float strength = Math.min(1.0F, Math.max(0.25F, layer.strength * 1.25F));
                // The scaled strength goes into the chain name with the effect kind, e.g. 0.5
                // becomes 0.625, 0.1 is raised to 0.25 and 0.9 is capped at 1.0; a missing chain
                // skips only this layer.
                Identifier chainId = NoMoreVisuals.id(PostEffects.chainName(entry.getKey(), strength));
                PostChain chain = Minecraft.getInstance().getShaderManager()
                        .getPostChain(chainId, LevelTargetBundle.MAIN_TARGETS);
                if (chain == null) {
                    continue;
                }

                // The chain runs on a copy so the main color is untouched until the blend, which
                // reads the processed copy alongside the mask.
                copy = sized(copy, "nmv target copy", main);
                CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
                encoder.copyTextureToTexture(main.getColorTexture(), copy.getColorTexture(),
                        0, 0, 0, 0, 0, main.width, main.height);
                chain.process(copy, allocator);

                // Nearest sampling with edge clamping reads copy and mask pixel for pixel, since
                // both match the main target's size.
                GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
                try (RenderPass pass = encoder.createRenderPass(
                        () -> "nmv target blend", main.getColorTextureView(), Optional.empty())) {
                    pass.setPipeline(BLEND);
                    RenderSystem.bindDefaultUniforms(pass);
                    pass.bindTexture("InSampler", copy.getColorTextureView(), sampler);
                    pass.bindTexture("MaskSampler", layer.mask.getColorTextureView(), sampler);
                    // Three vertices without a vertex buffer cover the screen through the
                    // screenquad vertex shader.
                    pass.draw(3, 1, 0, 0);
                }
            }
        } catch (RuntimeException exception) {
            failed = true;
            NoMoreVisuals.LOGGER.warn("Пост-эффект целей не накладывается, выключаю: {}", exception.toString());
        } finally {
            // Reset runs after success or failure: strength, drawn flags and target lists are
            // cleared, and a builder still open, such as one filled after drawMasks, is built and
            // its data closed to discard it.
            for (Layer layer : LAYERS.values()) {
                layer.drawn = false;
                layer.strength = 0.0F;
                layer.boxes.clear();
                layer.blocks.clear();
                if (layer.surfaces != null) {
                    MeshData leftover = layer.surfaces.build(); // сброс недорисованного буфера
                    if (leftover != null) {
                        leftover.close();
                    }
                    layer.surfaces = null;
                }
            }
        }
    }

    public static void onResourcesReloaded() {
        // Lets drawMasks and composite run again after a failure disabled them.
        failed = false;
    }
}
