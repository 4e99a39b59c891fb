/*
 * These tests check which target entry each entity gets through TargetFx.of, and what a frame
 * draws for auras, block masks and body masks. Helpers place named entities at y 64, z 3 in the
 * level and build target JSON. of() maps each entity to its entry id, or "-" if it has none.
 * Matching is checked after a few ticks. Drawing is checked through the labels in RenderPass.DRAWS
 * and the ids in ShaderManager.REQUESTED, both cleared before the frame.
 */
package norrevo.visualssmp.client.world;

import static norrevo.visualssmp.client.world.WorldLayerTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.render.TargetMask;

/** Job 20: target entries matched to entities (what TargetEntityMixin reads), their auras, block masks and
 *  body masks (what TargetModelMixin calls). */
class TargetsTest {
    /**
     * A null name leaves the entity unnamed, so name rules cannot match it.
     */
    private static <T extends Entity> T add(T e, String name, double x) {
        if (name != null) e.setCustomName(Component.literal(name));
        e.setPos(x, 64, 3);
        MC.level.entities.add(e);
        return e;
    }

    /**
     * Builds the entity from its registry type, as a LivingEntity or a plain Entity.
     */
    private static Entity mob(String type, String name, double x, boolean living) {
        var t = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(type));
        return add(living ? new LivingEntity(t, MC.level) : new Entity(t, MC.level), name, x);
    }

    /**
     * rest is added after the target object, for effect, aura or viewers.
     */
    private static String target(String id, String on, String by, String value, String rest) {
        return "{'id':'" + id + "','kind':'target','target':{'on':'" + on + "','by':'" + by + "','value':'" + value + "'}" + rest + "}";
    }

    /** The ids of the entries the entities get. */
    private static List<String> of(Entity... entities) {
        return Arrays.stream(entities).map(e -> TargetFx.of(e) == null ? "-" : TargetFx.of(e).id).toList();
    }

    @AfterEach
    void reset() {
        leave();
    }

    @Test
    void entitiesGetTheirEntriesAndFramesDrawAurasAndBlockMasks() {
        Player alice = join();
        // Zed matches t1 through the type list and Bob matches t2 by name, despite the case
        // difference. Alice gets nothing, because t4 is only shown to Carol.
        Entity zed = mob("minecraft:zombie", "Zed", 3, true), bob = add(new Player(MC.level, "Bob"), null, 0);
        // The stone block is what t3 targets.
        block(5, 64, 5, "minecraft:stone");
        world(target("t1", "entity", "type", "husk, zombie", ",'effect':{'type':'glow'},'aura':{'radius':3,'post':'sepia'}") + ","
                + target("t2", "player", "name", "BOB", "") + ","
                + "{'id':'t3','kind':'target','target':{'on':'block','pos':[5,64,5]},'effect':{'type':'invert','strength':0.5},"
                + "'aura':{'radius':2,'post':'dark'}}," + target("t4", "player", "all", "", ",'viewers':{'mode':'only','players':['Carol']}"));
        tick(4);
        assertEquals(List.of("t1", "t2", "-"), of(zed, bob, alice));

        RenderPass.DRAWS.clear();
        ShaderManager.REQUESTED.clear();
        frame();
        // Each of the two auras (t1 and t3) draws a back and a front pass, followed by the block
        // mask and three blends.
        assertEquals(List.of("nmv aura back 36", "nmv aura front 36", "nmv aura back 36", "nmv aura front 36",
                "nmv target blocks 36", "nmv target blend 3", "nmv target blend 3", "nmv target blend 3"), RenderPass.DRAWS);
        // Post shaders are requested in this order: t1's sepia, t3's dark, then t3's invert.
        assertEquals(List.of(NoMoreVisuals.id("sepia_4"), NoMoreVisuals.id("dark_4"), NoMoreVisuals.id("invert_3")),
                ShaderManager.REQUESTED);
    }

    @Test
    void matchingRulesForWorldsPlayersMobsUuidsAndViewers() {
        Player alice = join();
        Entity zed = mob("minecraft:zombie", "Zed", 3, true), plain = mob("minecraft:zombie", null, 4, true);
        Entity boat = mob("minecraft:boat", null, 5, false), bob = add(new Player(MC.level, "Bob"), null, 0);
        world("{'id':'nether','kind':'target','target':{'on':'entity','world':'minecraft:the_nether'}},"
                + target("uuid", "entity", "uuid", boat.getUUID().toString().toUpperCase(), "") + ","
                + target("self", "player", "all", "", ",'viewers':{'mode':'self'}") + ","
                + target("named", "entity", "name", "zed", "") + "," + target("mobs", "entity", "all", "", ""));
        for (int i = 0; i < 4; i++) TargetFx.tick();
        // The nether entry matches nothing in the overworld. The self entry applies to Alice only,
        // not Bob. Zed fits both named and mobs and gets named. The unnamed zombie gets mobs.
        assertEquals(List.of("uuid", "self", "-", "named", "mobs"), of(boat, alice, bob, zed, plain));
    }

    @Test
    void bodiesAreMaskedOnlyWhileTheLevelRenders() {
        join();
        // The model writes four vertices for each render.
        Model<Object> body = new Model<>() {
            @Override
            public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
                for (int i = 0; i < 4; i++) buffer.addVertex(i, 0, 0);
            }
        };
        RenderPass.DRAWS.clear();
        // Only the third pass, a post style while the level is rendering, is kept. It gives the
        // one bodies draw and one blend.
        for (String style : List.of("grayscale", "glow", "grayscale")) { // in a GUI; not a post style; in the level
            TargetMask.beginEntity(style, 1);
            TargetMask.model(body, null, new PoseStack());
            TargetMask.levelRendering = true;
        }
        // levelRendering is static, so it is switched off again before compositing and for later
        // tests.
        TargetMask.levelRendering = false;
        TargetMask.drawMasks();
        TargetMask.composite(MC.gameRenderer.mainRenderTarget(), MC.gameRenderer.resourcePool());
        assertEquals(List.of("nmv target bodies 6", "nmv target blend 3"), RenderPass.DRAWS);
    }
}
