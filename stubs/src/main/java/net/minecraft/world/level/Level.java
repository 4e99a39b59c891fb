// Stand-in for Minecraft: a world with its blocks, entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final RandomSource random = RandomSource.create();
    private ResourceKey<Level> dimension = OVERWORLD;
    private long gameTime;
    private long dayTime;
    private float rainLevel;

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public void setDimension(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    // Only the client runs in this stand-in world.
    public boolean isClientSide() {
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Always true here, with no neighbour updates; the game returns false when the state does not
     * change.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) {
                return e;
            }
        }
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDefaultClockTime() {
        return dayTime;
    }

    public long getOverworldClockTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Ignores partialTicks; the game blends the previous and current rain levels by it.
     */
    public float getRainLevel(float partialTicks) {
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Does nothing here; a client level in the game spawns the particle.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // Walks the ray block by block; every non-air block counts as a full cube.
    public BlockHitResult clip(ClipContext context) {
        // The context's block and fluid modes are never read here, unlike the game.
        Vec3 from = context.from();
        Vec3 d = context.to().subtract(from);
        double[] o = {from.x, from.y, from.z};
        double[] v = {d.x, d.y, d.z};
        int[] p = new int[3];
        double[] next = new double[3];
        double[] step = new double[3];
        for (int i = 0; i < 3; i++) {
            p[i] = (int) Math.floor(o[i]);
            step[i] = v[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / v[i]);
            next[i] = v[i] > 0 ? (p[i] + 1 - o[i]) / v[i] : v[i] < 0 ? (p[i] - o[i]) / v[i] : Double.POSITIVE_INFINITY;
        }
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(p[0], p[1], p[2]);
            if (!getBlockState(pos).isAir()) {
                return new BlockHitResult(from.add(d.scale(t)), pos);
            }
            int a = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[a];
            next[a] += step[a];
            p[a] += v[a] > 0 ? 1 : -1;
        }
        Vec3 to = context.to();
        return BlockHitResult.miss(to, BlockPos.containing(to.x, to.y, to.z));
    }
}
