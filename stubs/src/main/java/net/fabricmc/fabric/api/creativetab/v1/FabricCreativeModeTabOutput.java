// Stand-in for Fabric API: the item list of a creative tab, open to insertions.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FabricCreativeModeTabOutput {
    private final List<ItemStack> stacks;

    public FabricCreativeModeTabOutput(List<ItemStack> stacks) {
        this.stacks = stacks;
    }

    public void insertAfter(Item anchor, ItemStack stack) {
        insert(anchor, stack, 1);
    }

    public void insertBefore(Item anchor, ItemStack stack) {
        insert(anchor, stack, 0);
    }

    // Next to the first stack of the anchor item, or at the end without one.
    private void insert(Item anchor, ItemStack stack, int offset) {
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).is(anchor)) {
                stacks.add(i + offset, stack);
                return;
            }
        }
        stacks.add(stack);
    }
}
