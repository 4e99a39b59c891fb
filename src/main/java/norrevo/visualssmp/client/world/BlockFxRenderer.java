package norrevo.visualssmp.client.world;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import norrevo.visualssmp.client.effect.Colors;
import norrevo.visualssmp.client.render.ImageCache;

/**
 * Эффекты блоков: блочные записи и цели-блоки рисуются кубом поверх блока — помехи, тряска,
 * случайный блок, Энд, окраска и замена; цели-блоки ещё светящейся рамкой. "aura" и "describe"
 * делаются в BlockAura и SpyglassInfo.
 */
public final class BlockFxRenderer {
    /** Distance cap from the camera, as for target masks. */
    static final int RANGE = 64;
    /** Blocks drawn per entry at most. */
    static final int CAP = 512;
    /** A cube slightly larger than the block, so it covers the block's own faces. */
    private static final float GROW = 0.002f;

    private BlockFxRenderer() {}

    public static void register() {
        // collect runs on every level frame while the submits are gathered.
        LevelRenderEvents.COLLECT_SUBMITS.register(BlockFxRenderer::collect);
    }

    private static void collect(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Nothing is drawn without a level and a player, for example while loading.
        if (level == null || mc.player == null) return;
        String dim = level.dimension().identifier().toString();
        String me = mc.player.getName().getString();
        // Cubes are placed relative to the camera, so the float coordinates stay small even far
        // from the world origin.
        Vec3 cam = context.levelState().cameraRenderState.pos;
        PoseStack poseStack = context.poseStack();
        FxTextures.get(FxTextures.WHITE); // the shared textures are built before drawing
        for (WorldEntry e : WorldState.entries()) {
            if (!shows(e, dim, me)) continue;
            // The noise texture is only asked for while a "static" entry is shown.
            if ("static".equals(e.effect)) FxTextures.wantNoise();
            // Time is read once per entry, so all blocks of that entry share one frame.
            float time = e.time();
            for (BlockPos p : blocks(e, cam, level)) {
                Identifier texture = texture(e, p, time);
                // A null texture skips the block, for example an "end" texture image that has not
                // resolved yet.
                if (texture == null) continue;
                int color = color(e, time);
                Vec3 o = offset(e, p, time);
                // Each corner is the block position minus the camera, plus the shake offset (zero
                // for other effects).
                float x = (float) (p.getX() - cam.x + o.x), y = (float) (p.getY() - cam.y + o.y),
                        z = (float) (p.getZ() - cam.z + o.z);
                context.submitNodeCollector().submitCustomGeometry(poseStack,
                        RenderTypes.entityTranslucentEmissive(texture), (pose, buf) -> cube(buf, pose, x, y, z, color));
            }
        }
    }

    /** An entry drawn here: blocks or block targets, in this world, for this player, with a look. */
    static boolean shows(WorldEntry e, String dim, String me) {
        // Block-only, same-dimension and visible-to-me checks run before the effect is looked at.
        if (!e.onBlocks() || !e.inDimension(dim) || !e.visibleTo(me)) return false;
        return switch (e.effect) {
            case "static", "shake", "random", "end", "tint" -> true;
            // texture() reads replaceState with no null check, so a "replace" entry without a
            // state has to stop here.
            case "replace" -> e.replaceState != null;
            // "glow" draws only for targets, never for plain block entries.
            case "glow" -> e.kind == WorldEntry.Kind.TARGET;
            default -> false;
        };
    }

    /** The blocks of an entry: by type (scanned), a zone, or the listed ones; without the excepted
     *  ones, air and blocks out of range, at most {@link #CAP}. */
    static List<BlockPos> blocks(WorldEntry e, Vec3 cam, ClientLevel level) {
        List<BlockPos> source;
        // A "type" entry without a block gives no positions. Found positions come from the last
        // finished scan pass.
        if ("type".equals(e.selectMode)) {
            source = e.typeBlock == null ? List.of() : BlockScanner.positions(e.typeBlock);
        } else if ("zone".equals(e.selectMode) && e.from != null && e.to != null) {
            source = zone(e.from, e.to, cam);
        } else {
            source = e.positions;
        }
        List<BlockPos> out = new ArrayList<>();
        // Squared distances avoid a square root: 64 × 64 = 4096, measured to the block centre.
        double range2 = (double) RANGE * RANGE;
        for (BlockPos p : source) {
            // The cap counts kept blocks, so at most 512 are ever returned.
            if (out.size() >= CAP) break;
            // Excepted positions are stored as BlockPos.asLong values.
            if (e.except.contains(p.asLong())) continue;
            if (cam.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) > range2) continue;
            // Air is skipped because there is no block face to cover.
            if (level.getBlockState(p).isAir()) continue;
            out.add(p);
        }
        return out;
    }

    /** The zone's blocks, the box first cut to the range around the camera. */
    private static List<BlockPos> zone(BlockPos a, BlockPos b, Vec3 cam) {
        List<BlockPos> out = new ArrayList<>();
        // Each axis is clamped to the camera ± 64, so a huge zone yields at most 129 × 129 × 129
        // positions. A box entirely out of range gives x0 > x1 and no positions.
        int x0 = Math.max(Math.min(a.getX(), b.getX()), (int) Math.floor(cam.x) - RANGE);
        int x1 = Math.min(Math.max(a.getX(), b.getX()), (int) Math.floor(cam.x) + RANGE);
        int y0 = Math.max(Math.min(a.getY(), b.getY()), (int) Math.floor(cam.y) - RANGE);
        int y1 = Math.min(Math.max(a.getY(), b.getY()), (int) Math.floor(cam.y) + RANGE);
        int z0 = Math.max(Math.min(a.getZ(), b.getZ()), (int) Math.floor(cam.z) - RANGE);
        int z1 = Math.min(Math.max(a.getZ(), b.getZ()), (int) Math.floor(cam.z) + RANGE);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) out.add(new BlockPos(x, y, z));
        return out;
    }

    /** The texture drawn over a block; null when there is nothing to draw. */
    static Identifier texture(WorldEntry e, BlockPos p, float time) {
        return switch (e.effect) {
            case "static" -> FxTextures.NOISE;
            case "tint" -> FxTextures.WHITE;
            case "glow" -> FxTextures.FRAME;
            // replaceState is non-null only because shows() checked it first. Calling this for a
            // bare "replace" entry throws.
            case "replace" -> blockTexture(e.replaceState.getBlock());
            // The step is floor(time × speed). At speed 2 it advances every half unit of time.
            case "random" -> blockTexture(randomBlock(p, (long) Math.floor(time * e.speed)));
            // "shake" redraws the block's own texture, so the jittering cube looks like the block
            // itself moving.
            case "shake" -> blockTexture(Minecraft.getInstance().level.getBlockState(p).getBlock());
            case "end" -> switch (e.variant) {
                case "gateway" -> Identifier.withDefaultNamespace("textures/environment/end_sky.png");
                case "texture" -> {
                    ImageCache.Image image = ImageCache.resolve(e.texture);
                    yield image == null ? null : image.id();
                }
                default -> Identifier.withDefaultNamespace("textures/entity/end_portal.png");
            };
            default -> null;
        };
    }

    /** A block picked from the registry by the position and the step, so each block changes on its
     *  own every 1/speed seconds and every client picks the same. */
    static Block randomBlock(BlockPos p, long step) {
        List<Block> all = new ArrayList<>();
        // Air blocks are left out, so a pick always has something to draw.
        for (Block b : BuiltInRegistries.BLOCK) {
            if (!b.defaultBlockState().isAir()) all.add(b);
        }
        // With no non-air block at all, null becomes "no texture" in blockTexture.
        if (all.isEmpty()) return null;
        // The long products may overflow and wrap. The xor with the high bits then spreads them
        // into the low bits the modulo uses.
        long seed = p.asLong() * 31 + step * 0x9E3779B97F4A7C15L;
        // floorMod keeps the index within 0..size-1 even when the seed is negative.
        return all.get((int) Math.floorMod(seed ^ seed >>> 29, (long) all.size()));
    }

    private static Identifier blockTexture(Block block) {
        if (block == null) return null;
        Identifier key = BuiltInRegistries.BLOCK.getKey(block);
        // For example, minecraft:stone gives minecraft:textures/block/stone.png.
        return Identifier.fromNamespaceAndPath(key.getNamespace(), "textures/block/" + key.getPath() + ".png");
    }

    /** ARGB of the cube: tint glows in its colour and flickers with the speed; glow, static and end
     *  take the strength as alpha (block looks are opaque). */
    static int color(WorldEntry e, float time) {
        return switch (e.effect) {
            // At strength 1 the alpha swings between 0.3 and 1.0 (0.65 ± 0.35), one full cycle per
            // 1/speed of time. At strength 0.5 it swings between 0.15 and 0.5.
            case "tint" -> Colors.argb(e.strength * (0.65f + 0.35f * (float) Math.sin(time * e.speed * Math.PI * 2)), e.color);
            case "glow" -> Colors.argb(e.strength, e.color);
            case "static", "end" -> Colors.argb(e.strength, 0xFFFFFF);
            // Other looks use opaque white, so the block texture shows unaltered.
            default -> 0xFFFFFFFF;
        };
    }

    /** The shake: a jitter of up to strength × 0.1 block on each axis (half that on y), new every frame. */
    static Vec3 offset(WorldEntry e, BlockPos p, float time) {
        if (!"shake".equals(e.effect)) return Vec3.ZERO;
        float a = e.strength * 0.1f;
        // asLong() % 1000 gives each block its own phase. A negative remainder only shifts the
        // phase. time × 40 sets how fast the jitter moves.
        double t = time * 40 + p.asLong() % 1000;
        return new Vec3(Math.sin(t * 1.7) * a, Math.sin(t * 2.3) * a * 0.5, Math.sin(t * 1.3) * a);
    }

    private static void cube(VertexConsumer buf, PoseStack.Pose pose, float x, float y, float z, int color) {
        // The cube spans -0.002 to 1.002 on every axis.
        float a = -GROW, b = 1 + GROW;
        // Each row holds four corners as x, y, z, followed by the face normal in slots 12 to 14.
        float[][] faces = {
                {a, a, a, b, a, a, b, a, b, a, a, b, 0, -1, 0}, {a, b, b, b, b, b, b, b, a, a, b, a, 0, 1, 0},
                {a, b, a, b, b, a, b, a, a, a, a, a, 0, 0, -1}, {b, b, b, a, b, b, a, a, b, b, a, b, 0, 0, 1},
                {a, b, b, a, b, a, a, a, a, a, a, b, -1, 0, 0}, {b, b, a, b, b, b, b, a, b, b, a, a, 1, 0, 0}
        };
        // UV corners follow the corner order, so every face shows the whole texture once.
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (float[] f : faces) {
            for (int i = 0; i < 4; i++) {
                buf.addVertex(pose, x + f[i * 3], y + f[i * 3 + 1], z + f[i * 3 + 2])
                        .setColor(color)
                        .setUv(uv[i][0], uv[i][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(15728880)
                        .setNormal(pose, f[12], f[13], f[14]);
            }
        }
    }
}
