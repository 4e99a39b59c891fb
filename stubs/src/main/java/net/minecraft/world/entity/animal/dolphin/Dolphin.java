// Stand-in for Minecraft: a dolphin.
package net.minecraft.world.entity.animal.dolphin;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Dolphin extends LivingEntity {
    public Dolphin(Level level) {
        super(EntityTypes.DOLPHIN, level);
    }
}
