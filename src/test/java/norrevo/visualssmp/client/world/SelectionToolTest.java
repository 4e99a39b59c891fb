/*
 * These tests drive the selection tool the way a player would: through panel buttons via Ui,
 * through mouse clicks sent through KeyMapping after a hit result has been set, and through camera
 * angles for sky dots. After each step they check the tool's static sets and fields and the text
 * its HUD element draws. Setup joins and sends an admin welcome. Teardown leaves, asserts that
 * this alone resets the mode, and then empties blocks, zone and dots, because those are static and
 * would otherwise carry over into the next test. Clicks only count once a mode has been started,
 * either from the panel or through start().
 */
package norrevo.visualssmp.client.world;

import static norrevo.visualssmp.client.HandshakeTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.gui.Ui;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 24: the selection tool from the panel: blocks, zone, sky dots; its HUD lines; block clicks cancelled meanwhile. */
class SelectionToolTest {
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * Origin position passed straight to the block callbacks, which need some position but do not
     * use it here.
     */
    static final BlockPos O = new BlockPos(0, 0, 0);

    @BeforeEach
    void start() {
        started();
        join(true);
        // The welcome with admin true is the client state every test in this class starts from.
        receive("{\"t\":\"welcome\",\"admin\":true}");
    }

    @AfterEach
    void end() {
        leave();
        // Checked before the clear calls, so it proves that leave() on its own switches the mode
        // off.
        assertEquals(SelectionTool.Mode.NONE, SelectionTool.mode()); // leaving the world ends the mode
        SelectionTool.clearBlocks();
        SelectionTool.clearZone();
        SelectionTool.clearDots();
    }

    /**
     * Aims the crosshair at the centre of block (x, y, z), then presses mouse button 0 (left) or 1
     * (right) through KeyMapping. The one tick lets the client handle the press, so the result can
     * be checked right after the call.
     */
    private static void click(int button, int x, int y, int z) {
        MC.hitResult = new BlockHitResult(new Vec3(x + 0.5, y + 0.5, z + 0.5), new BlockPos(x, y, z));
        KeyMapping.click(InputConstants.Type.MOUSE.getOrCreate(button));
        tick(1);
    }

    /**
     * For sky dots only the camera angle matters, so the block under the crosshair is always the
     * origin.
     */
    private static void look(int button, float yaw, float pitch) {
        MC.player.setYRot(yaw);
        MC.player.setXRot(pitch);
        click(button, 0, 0, 0);
    }

    /**
     * Clears DRAWN first so that only this element's text is returned. Lines are joined with
     * newlines, so contains checks can span several lines.
     */
    private static String hud() {
        GuiGraphicsExtractor.DRAWN.clear();
        HudElementRegistry.elements().get(NoMoreVisuals.id("selection")).extract(new GuiGraphicsExtractor(), MC.getDeltaTracker());
        return String.join("\n", GuiGraphicsExtractor.DRAWN);
    }

    @Test
    void blocksPickedFromThePanelToggleByClicksWhileBlockClicksAreCancelled() {
        // Before the tool is active, attacking a block passes through unchanged.
        assertEquals(InteractionResult.PASS, AttackBlockCallback.EVENT.invoker().interact(MC.player, MC.level, InteractionHand.MAIN_HAND, O, null));
        receive("{\"t\":\"open_menu\"}");
        // Follows the panel path from the blocks section to manual selection in the world, drawing
        // the screen afresh before each click.
        for (String label : new String[] {"Блоки", "Вручную", "Выбрать в мире"}) {
            Ui.draw();
            Ui.click(label);
        }
        // Choosing to select in the world closes the panel.
        assertNull(Ui.screen());
        // While selecting, both attacking and using a block are cancelled with FAIL.
        assertEquals(InteractionResult.FAIL, AttackBlockCallback.EVENT.invoker().interact(MC.player, MC.level, InteractionHand.MAIN_HAND, O, null));
        assertEquals(InteractionResult.FAIL, UseBlockCallback.EVENT.invoker().interact(MC.player, MC.level,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, O)));
        click(0, 1, 64, 1);
        click(0, 2, 64, 1);
        click(0, 3, 64, 1);
        click(0, 1, 64, 1); // selected: a left click takes it off again
        // A right click removes block 2, so of the four left clicks only (3, 64, 1) remains.
        click(1, 2, 64, 1);
        assertEquals(Set.of(new BlockPos(3, 64, 1)), SelectionTool.MANUAL);
        assertTrue(hud().contains("Выбрано: 1"));
    }

    @Test
    void zoneKeepsTheFirstCornerWhenTheSecondMakesItTooBigAndRestartsOnTheThirdClick() {
        SelectionTool.start(SelectionTool.Mode.ZONE);
        click(0, 0, 0, 0);
        // From 0 to 64 covers 65 blocks on x, one more than the limit, so the second corner is
        // refused and a red overlay message appears.
        click(0, 64, 63, 63);
        assertNull(SelectionTool.zoneB);
        assertEquals(List.of("§cЗона больше 64×64×64 — выберите поменьше"), LocalPlayer.OVERLAY);
        // A right click also sets the second corner. The zone is then 64 × 64 × 64 = 262144
        // blocks, exactly at the limit.
        click(1, 63, 63, 63);
        assertTrue(hud().contains("угол 1: 0 0 0   угол 2: 63 63 63  (262144 бл.)"), hud());
        // With both corners already set, a third click starts a new zone at this position.
        click(0, 5, 5, 5);
        assertEquals(new BlockPos(5, 5, 5), SelectionTool.zoneA);
        assertNull(SelectionTool.zoneB);
    }

    @Test
    void skyDotsAreLaidWhereTheCameraLooksAndTheNearestWithinSixDegreesIsTakenAway() {
        SelectionTool.start(SelectionTool.Mode.SKY_DOTS);
        // Lays two dots with left clicks, one at yaw 179 and one at yaw 90.
        look(0, 179, -30);
        look(0, 90, -30);
        // Yaw distance wraps around: from 179 to -178 is 3°, with 1° of pitch, so this right click
        // removes the yaw 179 dot.
        look(1, -178, -31); // across the ±180 seam: 3.2° away
        // A 7° pitch difference is beyond the 6° reach, so this right click removes nothing.
        look(1, 90, -37); // 7° away: stays
        assertEquals(List.of(90f), SelectionTool.DOTS.stream().map(WorldEntry.SkyPoint::yaw).toList());
        assertTrue(hud().contains("Точек: 1"));
    }
}
