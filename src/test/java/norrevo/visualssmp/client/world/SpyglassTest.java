/*
 * These tests use a spyglass enchanted with nmv:characteristic or nmv:compact_scope and check what
 * it sends, plays, draws in the HUD and submits to the level renderer. scope() swaps the held
 * glass and starts using it again, which changes the enchantment mid-test. offhandPaper() puts
 * paper with a chosen model value in the off hand. attack() clicks the left mouse button and
 * returns the last message sent. hud() moves SpyglassInfo.openedAt two seconds into the past, so
 * its windows count as open before the HUD text is read. Setup sends a non-admin welcome and sets
 * the player as camera. Teardown stops the scoping and ticks once before leaving.
 */
package norrevo.visualssmp.client.world;

import static norrevo.visualssmp.client.HandshakeTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.config.ModConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 23: scoping with the enchanted spyglass: windows, polls and reports, naming, recording, star sound, 3D marker. */
class SpyglassTest {
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeEach
    void start() {
        started();
        join(true);
        receive("{\"t\":\"welcome\"}");
        MC.cameraEntity = MC.player;
    }

    @AfterEach
    void end() {
        MC.player.stopUsingItem();
        // The tick lets the client see that scoping has stopped before the world is left.
        tick(1);
        leave();
        MC.cameraEntity = null;
        // Marker mode and held keys are static, so they are reset for the next test.
        ModConfig.markerMode = 0;
        InputConstants.HELD.clear();
    }

    /**
     * With a null enchantment the glass is a plain spyglass.
     */
    static void scope(String enchantment, int level) {
        ItemStack glass = new ItemStack(Items.SPYGLASS);
        if (enchantment != null) {
            glass.getEnchantments().set(Identifier.parse(enchantment), level);
        }
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, glass);
        MC.player.startUsingItem(InteractionHand.MAIN_HAND);
    }

    static void offhandPaper(float model) {
        ItemStack paper = new ItemStack(Items.PAPER);
        // The model value goes into the float list of the paper's custom model data.
        paper.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(model), List.of(), List.of(), List.of()));
        MC.player.setItemInHand(InteractionHand.OFF_HAND, paper);
    }

    static String attack() {
        KeyMapping.click(InputConstants.Type.MOUSE.getOrCreate(0));
        tick(1);
        return lastSent().toString();
    }

    /** The spyglass HUD layer's text once the windows have opened. */
    static String hud() throws Exception {
        // openedAt is a static field, hence the null target. 2,000,000,000 ns is 2 s.
        var opened = SpyglassInfo.class.getDeclaredField("openedAt");
        opened.setAccessible(true);
        opened.setLong(null, System.nanoTime() - 2_000_000_000L);
        GuiGraphicsExtractor.DRAWN.clear();
        HudElementRegistry.elements().get(NoMoreVisuals.id("spyglass")).extract(new GuiGraphicsExtractor(), MC.getDeltaTracker());
        return String.join("\n", GuiGraphicsExtractor.DRAWN);
    }

    static long sent(String type) {
        // Counts messages whose JSON starts with the given "t" value, so "t" has to be the first
        // key.
        return SENT.stream().filter(s -> s.startsWith("{\"t\":\"" + type + "\"")).count();
    }

    static AbstractClientPlayer bobAhead() {
        // Bob stands at the centre of block column x 0, z 10, where the camera looks in these
        // tests.
        AbstractClientPlayer bob = new AbstractClientPlayer(MC.level, "Bob");
        bob.setPos(0.5, 64, 10.5);
        MC.level.entities.add(bob);
        return bob;
    }

    @Test
    void entityIsPolledEveryTwentyTicksAndPlayerSpyingIsReportedOnceFromLevelThree() throws Exception {
        AbstractClientPlayer bob = bobAhead();
        scope("nmv:characteristic", 2);
        tick(1);
        // The first tick of scoping at Bob asks the server about him.
        assertEquals("{\"t\":\"look_entity\",\"uuid\":\"" + bob.getUUID() + "\"}", lastSent().toString());
        receive("{\"t\":\"entity_info\",\"uuid\":\"" + bob.getUUID() + "\",\"kind\":\"player\",\"name\":\"Боб\",\"desc\":\"сосед\"}");
        // 19 more ticks send no new request. The 20th tick sends the second one, so polling runs
        // every 20 ticks.
        tick(19);
        assertEquals(1, sent("look_entity"));
        tick(1);
        assertEquals(2, sent("look_entity"));
        String hud = hud();
        assertTrue(hud.contains("Боб\nВид: игрок\nсосед\nхарактеристика II"), hud);
        // At level 2, looking at a player is not reported.
        assertEquals(0, sent("spy"));
        scope("nmv:characteristic", 5);
        tick(3);
        // At level 5 the spy report is sent once over three ticks, and the HUD shows level III.
        assertEquals(1, sent("spy"));
        assertTrue(SENT.contains("{\"t\":\"spy\",\"what\":\"player\"}"));
        assertTrue(hud().contains("характеристика III"));
        // With a plain spyglass the HUD is empty and no further polls are sent over 40 ticks.
        scope(null, 0);
        assertEquals("", hud());
        tick(40);
        assertEquals(2, sent("look_entity"));
    }

    @Test
    void landmarkOfThisWorldIsShownAndRecordedWithTheCompactScopeAndPaper() throws Exception {
        // Only the overworld tower may show, because the nether landmark is for another world.
        receive("{\"t\":\"landmarks\",\"list\":[{\"id\":\"hell\",\"name\":\"Ад\",\"world\":\"minecraft:the_nether\",\"from\":[-9,0,0],"
                + "\"to\":[9,99,20]},{\"id\":\"tower\",\"name\":\"Башня\",\"world\":\"minecraft:overworld\",\"from\":[-2,60,8],\"to\":[2,80,12]}]}");
        // The stone block at 0, 65, 10 lies inside the tower box. Size: -2..2 is 5, 60..80 is 21,
        // 8..12 is 5. The centre is the midpoint, 0 70 10.
        MC.level.setBlockAndUpdate(new BlockPos(0, 65, 10), BuiltInRegistries.BLOCK.getValue(Identifier.parse("stone")).defaultBlockState());
        scope("nmv:characteristic", 3);
        tick(1);
        String hud = hud();
        assertTrue(hud.contains("Башня") && hud.contains("Размер: 5 × 21 × 5 бл.") && hud.contains("Центр: 0 70 10"), hud);
        assertFalse(hud.contains("Ад"));
        // A compact scope with paper of model 0 in the off hand records the landmark when
        // attacking.
        scope("nmv:compact_scope", 1);
        offhandPaper(0);
        assertEquals("{\"t\":\"scope_record\",\"kind\":\"build\",\"id\":\"tower\"}", attack());
    }

    @Test
    void starIsNamedRecordedSpiedOnceAndItsSoundLoopsOnlyWhileTargeted() throws Exception {
        receive("{\"t\":\"world\",\"entries\":[{\"id\":\"stars\",\"kind\":\"sky\",\"sky\":{\"type\":\"dots\",\"points\":[{\"yaw\":30,"
                + "\"pitch\":-45,\"name\":\"Вега\",\"renamable\":true,\"sound\":\"minecraft:block.note_block.bell\"}]}}]}");
        // The camera is 1° off the star in both yaw and pitch and still targets it.
        MC.player.setYRot(31);
        MC.player.setXRot(-44);
        offhandPaper(5010);
        scope("nmv:characteristic", 1);
        SoundManager.PLAYED.clear();
        tick(5);
        assertEquals(List.of("{\"t\":\"spy\",\"what\":\"star\"}"), SENT.stream().filter(s -> s.contains("spy")).toList());
        assertEquals(List.of("minecraft:block.note_block.bell"), SoundManager.PLAYED);
        assertTrue(hud().contains("Вега"));
        String name = "{\"t\":\"star_name\",\"entry\":\"stars\",\"index\":0}";
        // With the characteristic scope, attacking a renamable star asks to name it.
        assertEquals(name, attack());
        scope("nmv:compact_scope", 1);
        // With the compact scope and paper, attacking records the star instead.
        assertEquals("{\"t\":\"scope_record\",\"kind\":\"star\",\"entry\":\"stars\",\"index\":0}", attack());
        InputConstants.HELD.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Holding shift makes the compact scope ask for naming again.
        assertEquals(name, attack());
        MC.player.setYRot(-90); // off the star and back: stopped and started again, no second spy report
        tick(1);
        MC.player.setYRot(30);
        tick(1);
        // Looking back at the star plays its sound a second time, yet the spy report stays at one.
        assertEquals(2, SoundManager.PLAYED.size());
        assertEquals(1, sent("spy"));
    }

    @Test
    void markerIsDrawnInTheWorldOnlyInMarkerModeOne() {
        bobAhead();
        scope("nmv:characteristic", 1);
        tick(1);
        // In marker mode 0 no vertices are submitted. In mode 1 exactly one marker is.
        assertEquals(0, submits());
        ModConfig.markerMode = 1;
        assertEquals(1, submits());
    }

    private static long submits() {
        // Only COLLECT_SUBMITS is run, with the camera at the player's eyes. Submits without
        // vertices are not counted.
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = MC.player.getEyePosition();
        LevelRenderContext context = new LevelRenderContext(state, new PoseStack(), new SubmitNodeCollector());
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
        return context.submitNodeCollector().submitted.stream().filter(s -> !s.vertices().isEmpty()).count();
    }
}
