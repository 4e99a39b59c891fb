/*
 * Sends "apply" messages through ClientNet.handle, as they would arrive from the server, and
 * checks the choices that active effects drive. One test checks which post chains
 * PostEffects.process requests for a frame, and in what order. The other checks the texture
 * EffectManager.entityTexture returns for each entity type. After each test, clearEverything
 * removes every effect so none carries into the next test.
 */
package norrevo.visualssmp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.world.entity.EntityTypes;
import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.effect.EffectManager;
import norrevo.visualssmp.client.net.ClientNet;
import norrevo.visualssmp.client.render.PostEffects;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What active effects choose: the post chains a frame asks for and an entity's texture. */
class EffectChoiceTest {
    private static void apply(String effects) {
        // fadeIn is 0, so the effects start without a fade-in and can be checked without ticking
        // first.
        ClientNet.handle("{\"t\":\"apply\",\"id\":\"test\",\"fadeIn\":0,\"effects\":[" + effects + "]}");
    }

    @AfterEach
    void clear() {
        EffectManager.clearEverything();
    }

    @Test
    void postChainFollowsKindAndStrength() {
        apply("{\"type\":\"grayscale\",\"strength\":0.5},{\"type\":\"heat\",\"strength\":0.9}");
        // The request list is emptied just before processing, so only this frame's requests are
        // counted.
        ShaderManager.REQUESTED.clear();
        var renderer = Minecraft.getInstance().gameRenderer;
        PostEffects.process(renderer.mainRenderTarget(), renderer.resourcePool());
        assertEquals(2, ShaderManager.REQUESTED.size());
        assertEquals(NoMoreVisuals.id("grayscale_2"), ShaderManager.REQUESTED.get(0));
        // The heat chain name continues past "heat_2_f" with a frame part, so only the prefix is
        // compared; the full list is printed if the check fails.
        assertTrue(ShaderManager.REQUESTED.get(1).getPath().startsWith("heat_2_f"), ShaderManager.REQUESTED.toString());
    }

    @Test
    void entityTextureOnlyForTheNamedType() {
        // No effect is active yet, so the lookup returns null and the renderer keeps its own
        // texture.
        assertNull(EffectManager.entityTexture(EntityTypes.DOLPHIN));
        apply("{\"type\":\"entity_texture\",\"entity\":\"dolphin\",\"texture\":\"no-more-visuals:textures/gui/vignette.png\"}");
        assertEquals(NoMoreVisuals.id("textures/gui/vignette.png"), EffectManager.entityTexture(EntityTypes.DOLPHIN));
        // A type the effect does not name still gets null, even while the dolphin texture is
        // active.
        assertNull(EffectManager.entityTexture(EntityTypes.RABBIT));
    }
}
