// Stand-in for Minecraft: misc platform helpers; opened links are only recorded.
package net.minecraft.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    public static final List<String> OPENED = new ArrayList<>();
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static final class OS {
        public void openUri(String uri) {
            OPENED.add(uri);
        }

        public void openUri(URI uri) {
            openUri(uri.toString());
        }
    }
}
