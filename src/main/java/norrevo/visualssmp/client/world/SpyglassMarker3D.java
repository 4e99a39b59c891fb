/*
 * Draws a marker around the entity returned by SpyglassInfo.behindTarget, but only while
 * ModConfig.markerMode is 1. On each submit-collection pass it projects the target's centre and a
 * point one block above it to measure screen pixels per world unit. It then places a ring of
 * one-pixel squares, four outward ticks and a centre square in the plane perpendicular to the view
 * ray. Sizes are chosen in pixels and converted back to world units, so the ring radius stays
 * between 6 and 80 pixels at any distance.
 */
package norrevo.visualssmp.client.world;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import norrevo.visualssmp.client.config.ModConfig;

/**
 * 3D-маркер цели подзорной трубы: кольцо из точек с засечками и точкой в центре,
 * рисуется в мире вокруг цели.
 */
public final class SpyglassMarker3D {

    private SpyglassMarker3D() {}

    public static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(SpyglassMarker3D::collect);
    }

    private static void collect(LevelRenderContext context) {
        Entity target = SpyglassInfo.behindTarget();
        if (target == null || ModConfig.markerMode != 1) return;

        Minecraft client = Minecraft.getInstance();
        float partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Vec3 cam = context.levelState().cameraRenderState.pos;
        Vec3 center = target.getPosition(partialTick).add(0, target.getBbHeight() * 0.5, 0);
        Vector3f toTarget = center.subtract(cam).toVector3f();
        float dist = toTarget.length();
        // Targets within half a block of the camera are skipped, since the view direction to them
        // would be unstable.
        if (dist < 0.5f) return;
        Vector3f dir = toTarget.normalize();

        // Сколько экранных пикселей в одной мировой единице у цели — через проекцию камеры.
        Vec3 ndcA = client.gameRenderer.projectPointToScreen(center);
        Vec3 ndcB = client.gameRenderer.projectPointToScreen(center.add(0, 1, 0));
        // Normalized device coordinates span -1..1, so half the difference times the GUI-scaled
        // height gives GUI pixels per block. For example, a difference of 0.1 at a height of 480
        // gives 24 pixels per block.
        double pxPerUnit = Math.abs(ndcB.y - ndcA.y) / 2.0 * client.getWindow().getGuiScaledHeight();
        if (pxPerUnit < 0.001 || ndcA.z >= 1) return; // слишком мелко или вне видимой глубины

        float px = (float) (1.0 / pxPerUnit);                       // one screen pixel
        // For example, an entity 1.8 tall at 24 pixels per block gets a radius of 21.6 pixels.
        float radiusPx = Mth.clamp((float) (target.getBbHeight() * 0.5 * pxPerUnit), 6f, 80f);
        float radius = radiusPx * px;

        // Кольцо сдвинуто от центра цели дальше по лучу взгляда.
        Vector3f reveal = new Vector3f((float) (center.x - cam.x), (float) (center.y - cam.y), (float) (center.z - cam.z))
                .add(new Vector3f(dir).mul(target.getBbWidth() * 0.6f + 0.1f));

        // When the view is nearly vertical, the cross product with world up would shrink towards
        // zero, so the X axis is used as the helper instead.
        Vector3f up = Math.abs(dir.y) > 0.95f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        Vector3f right = new Vector3f(dir).cross(up).normalize();
        Vector3f upv = new Vector3f(right).cross(dir).normalize();
        // Half a pixel, so each square is one screen pixel wide.
        float dot = px * 0.5f;
        // The alpha byte is forced to 0xF0 over the configured RGB.
        int color = 0xF0000000 | ModConfig.lineColor();

        // текстура должна быть загружена до отрисовки
        FxTextures.get(FxTextures.WHITE);
        PoseStack poseStack = context.poseStack();
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(FxTextures.WHITE), (pose, buf) -> {
            // окружность из точек: 5 на пиксель радиуса, не меньше 24
            int steps = Math.max(24, Math.round(radiusPx * 5));
            for (int i = 0; i < steps; i++) {
                double angle = Math.PI * 2 * i / steps;
                Vector3f pc = new Vector3f(reveal)
                        .add(new Vector3f(right).mul((float) (Math.cos(angle)) * radius))
                        .add(new Vector3f(upv).mul((float) (Math.sin(angle)) * radius));
                square(buf, pose, pc, right, upv, dot, dir, color);
            }
            // четыре засечки наружу от кольца, 3..6 точек
            int tick = Mth.clamp(Math.round(radiusPx * 0.35f), 3, 6);
            for (int k = 0; k < 4; k++) {
                // The order is +right, +up, -right, -up, so the ticks point to all four sides.
                Vector3f axis = (k % 2 == 0) ? right : upv;
                float sign = k < 2 ? 1 : -1;
                for (int j = 1; j <= tick; j++) {
                    // The first dot sits one pixel outside the ring, and each further dot steps
                    // out by one more pixel.
                    Vector3f pc = new Vector3f(reveal).add(new Vector3f(axis).mul(sign * (radius + j * px)));
                    square(buf, pose, pc, right, upv, dot, dir, color);
                }
            }
            square(buf, pose, reveal, right, upv, dot, dir, color); // центр
        });
    }

    private static void square(VertexConsumer buf, PoseStack.Pose pose, Vector3f center,
                               Vector3f right, Vector3f up, float half, Vector3f n, int color) {
        // The corners run bottom-left, bottom-right, top-right, top-left in the right/up basis,
        // with UVs spanning the whole texture.
        vertex(buf, pose, new Vector3f(center).sub(new Vector3f(right).mul(half)).sub(new Vector3f(up).mul(half)), n, color, 0, 1);
        vertex(buf, pose, new Vector3f(center).add(new Vector3f(right).mul(half)).sub(new Vector3f(up).mul(half)), n, color, 1, 1);
        vertex(buf, pose, new Vector3f(center).add(new Vector3f(right).mul(half)).add(new Vector3f(up).mul(half)), n, color, 1, 0);
        vertex(buf, pose, new Vector3f(center).sub(new Vector3f(right).mul(half)).add(new Vector3f(up).mul(half)), n, color, 0, 0);
    }

    private static void vertex(VertexConsumer buf, PoseStack.Pose pose, Vector3f pos,
                               Vector3f n, int color, float u, float v) {
        buf.addVertex(pose, pos.x, pos.y, pos.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880) // полная яркость
                .setNormal(pose, -n.x, -n.y, -n.z); // нормаль к камере
    }
}
