/*
 * Adds server item stacks to four vanilla creative tabs (combat, ingredients, natural blocks,
 * spawn eggs) through Fabric creative tab events. Each registered lambda runs when its tab's
 * contents are built and places a stack directly before or after a chosen vanilla item. This
 * groups the server items next to the vanilla item they are based on or resemble.
 */
package norrevo.visualssmp.client.jei;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;

/**
 * Добавляет серверные предметы в ванильные вкладки творческого режима
 * через Fabric API.
 */
public final class ServerItemTabs {

    private ServerItemTabs() {
    }

    public static void register() {
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT)
                .register(out -> out.insertAfter(Items.TOTEM_OF_UNDYING, ServerItems.rainTotem()));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS)
                .register(out -> {
                    // insertBefore places the fin ahead of the prismarine shard and the clot ahead
                    // of magma cream. insertAfter places the bone egg behind the blue egg.
                    out.insertBefore(Items.PRISMARINE_SHARD, ServerItems.orcaFin());
                    out.insertBefore(Items.MAGMA_CREAM, ServerItems.halloweenClot());
                    out.insertAfter(Items.BLUE_EGG, ServerItems.boneEgg());
                });
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.NATURAL_BLOCKS)
                .register(out -> out.insertAfter(Items.BEDROCK, ServerItems.doppelShard()));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.SPAWN_EGGS)
                .register(out -> {
                    out.insertAfter(Items.DOLPHIN_SPAWN_EGG, ServerItems.orcaEgg());
                    out.insertAfter(Items.VILLAGER_SPAWN_EGG, ServerItems.doppelEgg());
                    out.insertAfter(Items.RABBIT_SPAWN_EGG, ServerItems.amethystEgg());
                    out.insertAfter(Items.CREAKING_SPAWN_EGG, ServerItems.woodmanEgg());
                    out.insertAfter(Items.SULFUR_CUBE_SPAWN_EGG, ServerItems.tikviEgg());
                    out.insertAfter(Items.SKELETON_HORSE_SPAWN_EGG, ServerItems.boneSnakeEgg());
                });
    }
}
