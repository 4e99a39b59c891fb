/*
 * Runs Minecraft post-processing chains over the given render target for every effect kind of
 * category POST whose strongest active strength is at least 0.04. The chain id is built from the
 * kind and its strength by chainName and loaded through the shader manager for the main level
 * targets. A chain that loads as null is put in BROKEN and skipped until onResourcesReloaded
 * empties that set.
 */
package norrevo.visualssmp.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.effect.EffectKind;
import norrevo.visualssmp.client.effect.EffectManager;

/** Прогон пост-цепочек Minecraft для активных эффектов категории POST. */
public final class PostEffects {

    /**
     * Ids of chains that failed to load, so a missing chain is looked up and warned about once
     * rather than on every frame.
     */
    private static final Set<Identifier> BROKEN = new HashSet<>();

    private PostEffects() {}

    public static void process(RenderTarget target, GraphicsResourceAllocator allocator) {
        if (EffectManager.active().isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        for (EffectKind kind : EffectKind.values()) {
            if (kind.category != EffectKind.Category.POST) continue;
            float strength = EffectManager.strongest(kind);
            // Strength below 0.04 applies no chain for this kind.
            if (strength < 0.04F) continue;
            Identifier id = NoMoreVisuals.id(chainName(kind, strength));
            if (BROKEN.contains(id)) continue;
            PostChain chain = minecraft.getShaderManager().getPostChain(id, LevelTargetBundle.MAIN_TARGETS);
            if (chain == null) {
                BROKEN.add(id);
                NoMoreVisuals.LOGGER.warn("Пост-эффект {} не загрузился", id);
                continue;
            }
            chain.process(target, allocator);
        }
    }

    public static void onResourcesReloaded() {
        BROKEN.clear();
    }

    /**
     * Имя цепочки: для HEAT по уровню силы 1 (слабый) / 2 (сильный) и кадру
     * анимации f0..f7 (время кадра ~80 мс); для остальных — id и уровень 1..4.
     */
    static String chainName(EffectKind kind, float strength) {
        if (kind == EffectKind.HEAT) {
            // The frame comes from the wall clock, not game ticks: at 1000 ms, 1000 / 80 = 12, and
            // 12 % 8 = 4 gives heat_1_f4 or heat_2_f4.
            int frame = (int) ((System.currentTimeMillis() / 80L) % 8L);
            return "heat_" + (strength < 0.6F ? 1 : 2) + "_f" + frame;
        }
        // Strength 0.3 gives round(1.2) = 1; 0.9 gives round(3.6) = 4; 0.1 gives round(0.4) = 0,
        // clamped up to level 1.
        int level = Math.max(1, Math.min(4, Math.round(strength * 4.0F)));
        return kind.id + "_" + level;
    }
}
