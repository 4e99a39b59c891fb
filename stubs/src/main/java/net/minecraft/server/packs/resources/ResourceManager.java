// Stand-in for Minecraft: finds resources under assets/<namespace>/ on the class path.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

public class ResourceManager {
    public Optional<Resource> getResource(Identifier id) {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(packId(id), url));
    }

    // Walks every class path folder and jar for assets/<ns>/<folder>/...
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new HashMap<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File f = new File(entry);
            try {
                if (f.isDirectory()) {
                    Path root = f.toPath();
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path p : (Iterable<Path>) files::iterator) {
                            if (Files.isRegularFile(p)) {
                                add(out, root.relativize(p).toString().replace(File.separatorChar, '/'), folder, filter, p.toUri().toURL());
                            }
                        }
                    }
                } else if (f.isFile()) {
                    try (JarFile jar = new JarFile(f)) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            JarEntry je = e.nextElement();
                            if (!je.isDirectory()) {
                                add(out, je.getName(), folder, filter, new URL("jar:" + f.toURI() + "!/" + je.getName()));
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                // unreadable class path entries are skipped
            }
        }
        return out;
    }

    private static void add(Map<Identifier, Resource> out, String name, String folder, Predicate<Identifier> filter, URL url) {
        String[] parts = name.split("/", 3);
        if (parts.length < 3 || !parts[0].equals("assets") || !parts[2].startsWith(folder + "/")) return;
        Identifier id = Identifier.tryParse(parts[1] + ":" + parts[2]);
        // If several class path entries hold one id, the first scanned wins; Minecraft gives the
        // copy from the top-priority pack.
        if (id != null && filter.test(id)) out.putIfAbsent(id, new Resource(packId(id), url));
    }

    private static String packId(Identifier id) {
        // The pack id is made up from the namespace, while in Minecraft it names the pack the file
        // came from.
        return id.getNamespace().equals("minecraft") ? "vanilla" : id.getNamespace();
    }
}
