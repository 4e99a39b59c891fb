package norrevo.visualssmp.client.mixin;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import norrevo.visualssmp.client.world.TargetHolder;
import norrevo.visualssmp.client.world.WorldEntry;

/** Gives every entity render state a slot for the world entry it is drawn for. */
@Mixin(EntityRenderState.class)
abstract class EntityRenderStateMixin implements TargetHolder {

    /**
     * Null until something sets it; every state starts without a world entry.
     */
    @Unique
    private WorldEntry nmv$target;

    @Override
    public WorldEntry nmv$target() {
        return nmv$target;
    }

    /**
     * Holds a single entry; setting again replaces the previous one, and null clears it.
     */
    @Override
    public void nmv$setTarget(final WorldEntry entry) {
        nmv$target = entry;
    }
}
