package norrevo.visualssmp.client.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.Time;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.world.WorldEntry;
import norrevo.visualssmp.client.world.WorldState;

/**
 * While a "noise" sky entry is active in the current dimension, the clock's time property
 * spins erratically instead of showing the time, more wildly the higher the entry's strength.
 */
@Mixin(Time.class)
abstract class ClockTimeMixin {

    @Unique private float nmv$spin;
    @Unique private float nmv$vel;
    @Unique private long nmv$last;

    @Inject(method = "calculate", at = @At("HEAD"), cancellable = true)
    private void nmv$noiseClock(ItemStack stack, ClientLevel level, int seed, ItemOwner owner, CallbackInfoReturnable<Float> cir) {
        float strength = nmv$noise(level);
        // Clearing the timestamp makes the first frame after noise returns use dt 0, so time spent
        // away causes no jump.
        if (strength <= 0.0F) {
            this.nmv$last = 0L;
            return;
        }
        long now = System.nanoTime();
        // dt is in seconds and capped at 0.1 so a long stall cannot fling the needle.
        float dt = this.nmv$last == 0L ? 0.0F : Math.min(0.1F, (now - this.nmv$last) / 1.0E9F);
        this.nmv$last = now;
        // Random acceleration, drag, then a speed clamp that grows with strength (revolutions per second).
        this.nmv$vel += ((float) Math.random() - 0.5F) * 30.0F * strength * dt;
        this.nmv$vel *= 1.0F - 0.6F * dt;
        // Speed limit runs from 0.3 rev/s at strength 0 up to 3.0 rev/s at strength 1.
        float max = 0.3F + 2.7F * strength;
        this.nmv$vel = Math.max(-max, Math.min(max, this.nmv$vel));
        // Java's % keeps the sign of the dividend, so a negative spin is wrapped back into [0, 1).
        this.nmv$spin = (this.nmv$spin + this.nmv$vel * dt) % 1.0F;
        if (this.nmv$spin < 0.0F) {
            this.nmv$spin += 1.0F;
        }
        cir.setReturnValue(this.nmv$spin);
    }

    /** Strongest "noise" sky strength in the level's dimension, capped at 1. */
    @Unique
    private static float nmv$noise(ClientLevel level) {
        // The SKY check skips the loop when no sky entries exist.
        if (level == null || !WorldState.has(WorldEntry.Kind.SKY)) {
            return 0.0F;
        }
        String dim = level.dimension().identifier().toString();
        float best = 0.0F;
        for (WorldEntry e : WorldState.entries()) {
            // Dimension ids are compared as strings, so entries must store the full identifier
            // text.
            if (e.kind == WorldEntry.Kind.SKY && "noise".equals(e.skyType) && dim.equals(e.dimension)) {
                best = Math.max(best, e.strength);
            }
        }
        return Math.min(1.0F, best);
    }
}
