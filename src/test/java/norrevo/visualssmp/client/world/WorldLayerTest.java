/*
 * These tests cover the world layer and also provide the shared helpers that the other world tests
 * import statically. join() puts the player into the level's entity list, so code that scans
 * entities finds it too. frame() sets up the camera and runs START_MAIN, COLLECT_SUBMITS and
 * END_MAIN in that order on one context. The tests check which entries a world message keeps, how
 * they count down per tick, and how the halloween theme softens or drops halloween effects.
 * Teardown resets the theme before leaving.
 */
package norrevo.visualssmp.client.world;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norrevo.visualssmp.client.HandshakeTest;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.effect.EffectInstance;
import norrevo.visualssmp.client.effect.EffectManager;

/** Job 17: the world layer from `world` messages, its countdown and the halloween softening; also the
 *  start / join / tick / frame helpers of the world tests (messages are written with ' for "). */
public class WorldLayerTest {
    /** JSON of every message the client sent since the last join. */
    public static final List<String> SENT = HandshakeTest.SENT;
    static final Minecraft MC = Minecraft.getInstance();

    /** Enters a world as the host's `join` does (the mod started once, as the loader does). */
    public static LocalPlayer join() {
        HandshakeTest.started();
        HandshakeTest.join(true);
        MC.level.entities.add(MC.player);
        return MC.player;
    }

    public static void leave() {
        HandshakeTest.leave();
    }

    public static void receive(String json) {
        HandshakeTest.receive(json);
    }

    /**
     * An empty string gives an empty entry list, which clears the layer.
     */
    public static void world(String entries) {
        receive("{'t':'world','entries':[" + entries + "]}");
    }

    public static void tick(int n) {
        HandshakeTest.tick(n);
    }

    /** The level render events of one frame, as the host runs them; returns what was submitted. */
    public static SubmitNodeCollector frame() {
        MC.gameRenderer.mainCamera().setup(MC.player, 1f);
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = MC.player.getEyePosition();
        LevelRenderContext context = new LevelRenderContext(state, new PoseStack(), new SubmitNodeCollector());
        LevelRenderEvents.START_MAIN.invoker().startMain(context);
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
        return context.submitNodeCollector();
    }

    public static void block(int x, int y, int z, String id) {
        MC.level.setBlockAndUpdate(new BlockPos(x, y, z), BuiltInRegistries.BLOCK.getValue(Identifier.parse(id)).defaultBlockState());
    }

    public static EffectInstance effect(String id) {
        // Matches either the group or the id, and returns null if no active effect matches.
        return EffectManager.active().stream().filter(e -> e.group.equals(id) || e.id.equals(id)).findFirst().orElse(null);
    }

    static WorldEntry entry(String id) {
        // Throws if no entry has this id.
        return WorldState.entries().stream().filter(e -> e.id.equals(id)).findFirst().orElseThrow();
    }

    private static List<String> ids() {
        return WorldState.entries().stream().map(e -> e.id).toList();
    }

    @AfterEach
    void reset() {
        ModConfig.halloweenTheme = 0;
        leave();
    }

    @Test
    void worldMessageKeepsGoodEntriesAndCountsThemDown() {
        join();
        // Dropped entries: one with no id, one with an unknown kind, a sky entry with only an
        // empty dark block, and one with 0 time left. The block's second position has only two
        // coordinates and is skipped.
        String entries = "{'id':'e1','kind':'effect','remaining':1,'effects':[{'type':'flash'}]},{'kind':'effect'},"
                + "{'id':'k','kind':'nope'},{'id':'bad','kind':'sky','sky':{'dark':{}}},{'id':'gone','kind':'block','remaining':0},"
                + "{'id':'b','kind':'block','select':{'positions':[[1,2,3],[4,5]]}}";
        world(entries);
        assertEquals(List.of("e1", "b"), ids());
        assertEquals(List.of(new BlockPos(1, 2, 3)), entry("b").positions);
        EffectInstance flash = effect("world:e1");
        world(entries); // the same effects again: not applied anew, so no fade restarts
        // The same effect instance is kept, not replaced.
        assertSame(flash, effect("world:e1"));
        tick(20); // 1 s
        // Twenty ticks use up e1's 1 s, so e1 is removed and its effect starts fading.
        assertEquals(List.of("b"), ids());
        assertTrue(flash.isRemoving());

        world("{'id':'a','kind':'block','remaining':0.5},{'id':'f','kind':'block','remaining':-7}");
        // 0.5 s is ten ticks: a is still present after nine and gone after the tenth. A negative
        // time never runs out.
        for (int i = 0; i < 9; i++) WorldState.tick();
        assertEquals(List.of("a", "f"), ids());
        WorldState.tick();
        assertEquals(List.of("f"), ids());
        assertTrue(entry("f").forever());
    }

    @Test
    void halloweenThemeSoftensOrDropsOnlyHalloweenEffects() {
        join();
        ModConfig.halloweenTheme = 1;
        world("{'id':'halloween_fog','kind':'effect','effects':[{'type':'flash','strength':0.8},{'type':'vignette'}]},"
                + "{'id':'other','kind':'effect','effects':[{'type':'flash','strength':0.8}]}");
        // A multi-effect entry gets one id per effect. The flash's 0.8 becomes 0.28 (0.8 × 0.35)
        // and the vignette reads 0.35.
        assertEquals(0.28f, effect("world:halloween_fog/0").strength, 1e-6);
        assertEquals(0.35f, effect("world:halloween_fog/1").strength, 1e-6);
        EffectInstance other = effect("world:other");
        assertEquals(0.8f, other.strength, 1e-6);

        // Theme 2 followed by a resync removes the halloween effects. The other effect stays the
        // same instance and is not removing.
        ModConfig.halloweenTheme = 2;
        WorldState.resync();
        assertTrue(effect("world:halloween_fog").isRemoving());
        assertSame(other, effect("world:other"));
        assertFalse(other.isRemoving());
    }
}
