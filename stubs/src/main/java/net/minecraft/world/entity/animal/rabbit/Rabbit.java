// Stand-in for Minecraft: a rabbit and its variants.
package net.minecraft.world.entity.animal.rabbit;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Rabbit extends LivingEntity {
    /**
     * A plain field here; the game keeps the variant in synced entity data.
     */
    private Variant variant = Variant.BROWN;

    public Rabbit(Level level) {
        super(EntityTypes.RABBIT, level);
    }

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public enum Variant {
        BROWN, WHITE, BLACK, WHITE_SPLOTCHED, GOLD, SALT, EVIL
    }
}
