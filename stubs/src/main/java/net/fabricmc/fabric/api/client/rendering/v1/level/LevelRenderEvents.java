// Stand-in for Fabric API: events during level rendering.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<StartMain> START_MAIN = new Event<>(ls -> context -> {
        for (StartMain l : ls) {
            l.startMain(context);
        }
    });
    public static final Event<EndMain> END_MAIN = new Event<>(ls -> context -> {
        for (EndMain l : ls) {
            l.endMain(context);
        }
    });
    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(ls -> context -> {
        for (CollectSubmits l : ls) {
            l.collectSubmits(context);
        }
    });

    private LevelRenderEvents() {
    }

    public interface StartMain {
        void startMain(LevelRenderContext context);
    }

    public interface EndMain {
        void endMain(LevelRenderContext context);
    }

    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
