/*
 * Runs NmvJeiPlugin through host.Jei's private run method with System.out captured, then looks for
 * expected lines in what was printed. It also checks that search works while the runtime is
 * available and stops once onRuntimeUnavailable is called. The second test fires the ingredients
 * tab's output event on a plain list and checks where the server items end up.
 */
package norrevo.visualssmp.client.jei;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import norrevo.visualssmp.client.HandshakeTest;
import org.junit.jupiter.api.Test;

/** Job 32: JEI calls the plugin (played by the host's JEI, which holds the server's own totem recipe); creative tabs. */
class JeiAndTabsTest {

    @Test
    void pluginAddsItsRecipesHidesTheServersTotemRecipeAndServesTheRuntimeUntilItGoes() throws Exception {
        NmvJeiPlugin plugin = new NmvJeiPlugin();
        // run is private and static, so it is made accessible and invoked with a null target.
        Method run = Class.forName("host.Jei").getDeclaredMethod("run", List.class);
        run.setAccessible(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream was = System.out;
        // UTF-8 with autoflush keeps the Cyrillic lines intact. The finally block restores the
        // real stream even when invoke throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            run.invoke(null, List.of(plugin));
            assertTrue(NmvJeiPlugin.search("тотем"));
        } finally {
            System.setOut(was);
        }
        String jei = out.toString(StandardCharsets.UTF_8);
        for (String line : new String[] {"subtypes of minecraft:warped_fungus_on_a_stick by 1", "hidden 1 recipe(s)", "search тотем",
                "rain_totem] -> minecraft:warped_fungus_on_a_stick \"Тотем дождя\" tkw/pup/nrt", "spawner] -> minecraft:spawner"}) {
            // The whole capture is the failure message, so a missing line shows what JEI printed
            // instead.
            assertTrue(jei.contains(line), jei);
        }
        plugin.onRuntimeUnavailable();
        // Once the runtime is gone, the same search returns false.
        assertFalse(NmvJeiPlugin.search("тотем"));
    }

    @Test
    void serverItemsGoNextToTheirLookAlikesInTheCreativeTabs() {
        // Sets up the client harness before the creative tab event is fired.
        HandshakeTest.started();
        // A mutable copy, since the output inserts stacks into this list.
        List<ItemStack> stacks = new ArrayList<>(List.of(new ItemStack(Items.MAGMA_CREAM),
                new ItemStack(Items.PRISMARINE_SHARD), new ItemStack(Items.BLUE_EGG), new ItemStack(Items.BONE)));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS).invoker().modifyOutput(new FabricCreativeModeTabOutput(stacks));
        // Each server item comes just before its vanilla look-alike. The blue egg gets none, and
        // the bone egg goes before bone.
        assertEquals(List.of("Сгусток хэллоуина", "item.minecraft.magma_cream", "Плавник касатки", "item.minecraft.prismarine_shard",
                "item.minecraft.blue_egg", "Костяное яйцо", "item.minecraft.bone"), stacks.stream().map(s -> s.getHoverName().getString()).toList());
    }
}
