// Stand-in for Minecraft: a silverfish.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Silverfish extends LivingEntity {
    public Silverfish(Level level) {
        super(EntityTypes.SILVERFISH, level);
    }
}
