/*
 * Builds block effect entries as JSON strings with fx() and loads them through WorldLayerTest's
 * world(). It checks what BlockFxRenderer submits in one frame and what its helpers return. It
 * follows BlockScanner's results pass by pass and checks that BlockAura applies effects near type
 * blocks and zones. After every test, reset() leaves the world.
 */
package norrevo.visualssmp.client.world;

import static norrevo.visualssmp.client.world.WorldLayerTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 18 and 19: block effects drawn over their blocks (BlockFxRenderer), the type scan (BlockScanner) and
 *  block auras (BlockAura). */
class BlockEffectsTest {
    private static final Block STONE = BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:stone"));
    /**
     * The block used as P in the helper checks and as the stone found by the scanner.
     */
    private static final BlockPos P = new BlockPos(3, 64, 0);

    /** A block entry; {@code effect} goes into its effect object after the type. */
    private static String fx(String id, String type, String select, String effect) {
        // Single quotes stand in for JSON's double quotes. A suffix starting with a closing brace
        // can end the effect object early and add another key, as the viewers entry does.
        return "{'id':'" + id + "','kind':'block','select':{" + select + "},'effect':{'type':'" + type + "'" + effect + "}}";
    }

    @AfterEach
    void reset() {
        leave();
    }

    @Test
    void frameDrawsEachLookOverItsBlocksOnly() {
        join();
        // Stone at x 2 and 3, dirt from x 4 to 8, and an oak log off to the side for the type
        // scan.
        for (int x = 2; x <= 8; x++) block(x, 64, 0, x < 4 ? "minecraft:stone" : "minecraft:dirt");
        block(0, 64, 5, "minecraft:oak_log");
        // Nothing is drawn for the excluded position 3, the nether entry, the entry for another
        // viewer, or the air at x 9. Glow targets come out as coloured frames: the default
        // strength gives alpha 0xCC, and 0.5 gives 0x80.
        world(fx("st", "static", "'positions':[[2,64,0],[3,64,0]],'except':[[3,64,0]]", "") + ","
                + fx("sh", "shake", "'positions':[[4,64,0]]", "") + "," + fx("rn", "random", "'positions':[[5,64,0]]", "") + ","
                + fx("en", "end", "'positions':[[6,64,0]]", ",'variant':'gateway'") + ","
                + fx("zn", "tint", "'mode':'zone','from':[7,64,0],'to':[7,64,3]", "") + ","
                + fx("rp", "replace", "'positions':[[8,64,0]]", ",'block':'minecraft:gold_block'") + ","
                + fx("ne", "tint", "'world':'minecraft:the_nether','positions':[[4,64,0]]", "") + ","
                + fx("bob", "static", "'positions':[[4,64,0]]", "},'viewers':{'mode':'only','players':['Bob']") + ","
                + fx("logs", "end", "'mode':'type','block':'minecraft:oak_log'", "") + "," + fx("air", "tint", "'positions':[[9,64,0]]", "") + ","
                + "{'id':'g1','kind':'target','target':{'on':'block','pos':[2,64,0]},'effect':{'type':'glow','color':'#00FF00'}},"
                + "{'id':'g2','kind':'target','target':{'on':'block','positions':[[8,64,0]]},'effect':{'type':'glow','color':'#0000FF','strength':0.5}}");
        // Sixteen scanner ticks are not a whole pass; the seventeenth publishes the result.
        tick(17); // one whole scan finds the oak log
        Vec3 cam = MC.player.getEyePosition();
        // Vertices are given from the camera, so adding the eye position back gives world
        // coordinates. Only frame submissions carry their colour in the string.
        List<String> drawn = frame().submitted.stream().map(s -> {
            Vector3f v = s.vertices().get(0); // the cube's low corner, from the camera
            return s.renderType().texture() + " " + Math.round(v.x + cam.x) + "," + Math.round(v.y + cam.y) + "," + Math.round(v.z + cam.z)
                    + (s.renderType().texture().getPath().equals("fx/frame") ? String.format(" #%08X", s.color()) : "");
        }).toList();
        // The random look's texture varies, so it is compared with itself here and matched by
        // pattern below.
        assertEquals(List.of("no-more-visuals:fx/noise 2,64,0", "minecraft:textures/block/dirt.png 4,64,0",
                drawn.get(2), "minecraft:textures/environment/end_sky.png 6,64,0", "no-more-visuals:fx/white 7,64,0",
                "minecraft:textures/block/gold_block.png 8,64,0", "minecraft:textures/entity/end_portal.png 0,64,5",
                "no-more-visuals:fx/frame 2,64,0 #CC00FF00", "no-more-visuals:fx/frame 8,64,0 #800000FF"), drawn);
        assertTrue(drawn.get(2).matches("minecraft:textures/block/.*\\.png 5,64,0"));
    }

    @Test
    void looksColoursShakeAndTheBlocksTaken() {
        join();
        block(0, 64, 100, "minecraft:stone");
        // A 41 × 41 stone floor below the player, plus one stone 100 blocks away.
        for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) block(x, 63, z, "minecraft:stone");
        world(fx("rp", "replace", "", "") + "," + fx("au", "aura", "", "") + "," + fx("gl", "glow", "", "") + "," + fx("sh", "shake", "", ",'strength':0.5") + ","
                + "{'id':'t','kind':'target','target':{'on':'block','pos':[1,2,3]},'effect':{'type':'tint','strength':0.5}},"
                + "{'id':'p','kind':'target','effect':{'type':'tint'}}," + fx("en", "end", "", ",'variant':'texture','texture':'file:no.png'") + ","
                + fx("tn", "tint", "'positions':[[0,64,100],[0,63,0],[0,70,0]]", "") + ","
                + fx("zn", "static", "'mode':'zone','from':[-500,63,-500],'to':[500,63,500]", ""));
        // Only the tint on a block target shows; the others here are kinds or targets that draw
        // nothing on blocks.
        for (String id : List.of("rp", "au", "gl", "t", "p")) { // glow is for block targets only
            assertEquals(id.equals("t"), BlockFxRenderer.shows(entry(id), "minecraft:overworld", "Alice"), id);
        }
        // A texture variant whose file cannot be resolved gives a null texture.
        assertNull(BlockFxRenderer.texture(entry("en"), P, 0));
        // Across a whole cycle, a tint of strength 0.5 keeps its alpha between 38 and 128. A shake
        // of 0.5 stays within 0.05 sideways and 0.025 upward.
        for (float time = 0; time < 1; time += 0.05f) {
            int alpha = BlockFxRenderer.color(entry("t"), time) >>> 24;
            assertTrue(alpha >= 38 && alpha <= 128, "alpha " + alpha);
            Vec3 o = BlockFxRenderer.offset(entry("sh"), P, time);
            assertTrue(Math.abs(o.x) <= 0.05 && Math.abs(o.y) <= 0.025 && Math.abs(o.z) <= 0.05, o.toString());
        }
        // The default tint colour, with alpha masked off.
        assertEquals(0xFF7A1A, BlockFxRenderer.color(entry("t"), 0) & 0xFFFFFF);
        assertEquals(0xCCFFFFFF, BlockFxRenderer.color(entry("en"), 0)); // the default strength 0.8
        // An effect that doesn't shake returns the shared zero vector.
        assertSame(Vec3.ZERO, BlockFxRenderer.offset(entry("t"), P, 0.3f));
        // The same position and number always pick the same block, and never air.
        Block picked = BlockFxRenderer.randomBlock(P, 7);
        assertSame(picked, BlockFxRenderer.randomBlock(P, 7));
        assertFalse(picked.defaultBlockState().isAir());
        Vec3 cam = MC.player.getEyePosition();
        // Of the three positions, the far one and the air one are dropped.
        assertEquals(List.of(new BlockPos(0, 63, 0)), BlockFxRenderer.blocks(entry("tn"), cam, MC.level)); // not far, not air
        // A zone far larger than the cap returns exactly CAP blocks.
        assertEquals(BlockFxRenderer.CAP, BlockFxRenderer.blocks(entry("zn"), cam, MC.level).size());
    }

    @Test
    void scannerShowsTypeBlocksAfterEachWholePassAndForgetsOnReset() {
        join();
        block(3, 64, 0, "minecraft:stone");
        block(40, 64, 0, "minecraft:stone"); // outside the scanned cube
        String stone = fx("a", "aura", "'mode':'type','block':'minecraft:stone'", "");
        world(stone);
        // In pass 0, sixteen ticks still show nothing and the seventeenth publishes P; the stone
        // is then removed. In pass 1, P is still shown until the pass ends, then the list is
        // empty.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 16; i++) BlockScanner.tick();
            assertEquals(pass == 0 ? List.of() : List.of(P), BlockScanner.positions(STONE)); // until the pass ends
            BlockScanner.tick();
            assertEquals(pass == 0 ? List.of(P) : List.of(), BlockScanner.positions(STONE));
            block(3, 64, 0, "minecraft:air");
        }
        block(3, 64, 0, "minecraft:stone");
        for (int i = 0; i < 17; i++) BlockScanner.tick();
        // Sending the world again resets the scanner, so the last pass's find is forgotten.
        world(stone);
        assertEquals(List.of(), BlockScanner.positions(STONE));
    }

    @Test
    void auraAppliesNearItsBlocksAndFadesAway() {
        join();
        block(3, 64, 0, "minecraft:stone");
        world(fx("near", "aura", "'mode':'type','block':'minecraft:stone'", ",'radius':3,'effects':[{'type':'flash'}]") + ","
                + fx("zone", "aura", "'mode':'zone','from':[10,60,10],'to':[12,62,12]", ",'effects':[{'type':'vignette'}]") + ","
                + fx("none", "aura", "'positions':[[3,64,0]]", "")); // no effects: nothing to give
        // After 25 ticks the scan has found the stone near the player, so the near aura runs. The
        // zone is out of reach, and the entry with no effects never applies.
        tick(25);
        assertFalse(effect("aura:near").isRemoving());
        assertNull(effect("aura:zone"));
        assertNull(effect("aura:none"));

        MC.player.setPos(13, 63, 15); // eyes 3 blocks off the zone's corner
        tick(5);
        // Moving away starts the near aura's removal, and the zone's aura now applies.
        assertTrue(effect("aura:near").isRemoving());
        assertFalse(effect("aura:zone").isRemoving());
    }
}
