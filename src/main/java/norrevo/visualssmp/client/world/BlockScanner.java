package norrevo.visualssmp.client.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * Finds the loaded positions of the blocks that type-selecting entries name (block entries and
 * block targets with select mode "type"). A cube around the player is read a slice per tick; the
 * positions found become visible once a whole pass is done, and a new pass starts around the
 * player's current position.
 */
public final class BlockScanner {

    /** Half the side of the scanned cube, in blocks. */
    static final int RADIUS = 32;
    /** Blocks read per tick, so a whole pass takes about 17 ticks. */
    static final int PER_TICK = 16384;
    /**
     * SIDE = 65, so TOTAL = 274,625 blocks. 274,625 / 16,384 ≈ 16.8, so a pass takes 17 ticks.
     */
    private static final int SIDE = RADIUS * 2 + 1;
    private static final int TOTAL = SIDE * SIDE * SIDE;

    /**
     * Readers see only FOUND. PASS fills up during a pass and replaces FOUND at the end, so a
     * half-read cube is never visible.
     */
    private static final Map<Block, List<BlockPos>> FOUND = new HashMap<>();
    private static final Map<Block, List<BlockPos>> PASS = new HashMap<>();
    private static BlockPos center;
    private static int cursor;

    private BlockScanner() {}

    /** Client tick: reads the next slice of the current pass. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        Set<Block> wanted = new HashSet<>();
        if (mc.player != null && mc.level != null) {
            String dim = mc.level.dimension().identifier().toString();
            for (WorldEntry e : WorldState.entries()) {
                if (e.onBlocks() && "type".equals(e.selectMode) && e.typeBlock != null && e.inDimension(dim)) {
                    wanted.add(e.typeBlock);
                }
            }
        }
        // With nothing wanted, all results are dropped, and the next wanted type starts a fresh
        // pass.
        if (wanted.isEmpty()) {
            reset();
            return;
        }
        // player is non-null here, because wanted stays empty without one. The centre is fixed for
        // the whole pass even if the player moves.
        if (center == null) center = mc.player.blockPosition();
        int end = Math.min(TOTAL, cursor + PER_TICK);
        for (; cursor < end; cursor++) {
            // x = cursor / 4225, y = cursor / 65 % 65, z = cursor % 65, each minus 32. For
            // example, cursor 4291 gives the offset (-31, -31, -31).
            BlockPos p = center.offset(cursor / (SIDE * SIDE) - RADIUS,
                    cursor / SIDE % SIDE - RADIUS, cursor % SIDE - RADIUS);
            Block block = mc.level.getBlockState(p).getBlock();
            // wanted is rebuilt every tick, so a type added mid-pass is only found in the slices
            // read after that.
            if (wanted.contains(block)) PASS.computeIfAbsent(block, b -> new ArrayList<>()).add(p);
        }
        if (cursor == TOTAL) {
            FOUND.clear();
            FOUND.putAll(PASS);
            PASS.clear();
            center = null;
            cursor = 0;
        }
    }

    /** Forgets every position and starts a new pass. */
    public static void reset() {
        FOUND.clear();
        PASS.clear();
        center = null;
        cursor = 0;
    }

    /** The positions of this block found by the last whole pass; empty while nothing is known. */
    public static List<BlockPos> positions(Block block) {
        return FOUND.getOrDefault(block, List.of());
    }
}
