// Host part: one META-INF/neoforge.mods.toml on the class path (its mods, dependencies, mixin configs and class-path root).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

final class ModsToml {
    static final String LOCATION = "META-INF/neoforge.mods.toml";

    /** A {@code [[dependencies.<modid>]]} entry: type is required/optional/..., ordering NONE/BEFORE/AFTER. */
    record Dependency(String modId, String type, String ordering) {
    }

    final URL url;
    final Path root;
    final List<String> modIds = new ArrayList<>();
    final Map<String, List<Dependency>> dependencies = new LinkedHashMap<>();
    final List<String> mixinConfigs = new ArrayList<>();

    private ModsToml(URL url, Path root) {
        this.url = url;
        this.root = root;
    }

    /** Every neoforge.mods.toml the system class loader sees, once per class-path root. */
    static List<ModsToml> discover() {
        List<ModsToml> found = new ArrayList<>();
        Set<Path> roots = new HashSet<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(LOCATION))) {
                Path root = rootOf(url);
                if (roots.add(realPath(root))) {
                    found.add(read(url, root));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not list " + LOCATION + " on the class path", e);
        }
        return found;
    }

    private static ModsToml read(URL url, Path root) throws IOException {
        ModsToml toml = new ModsToml(url, root);
        CommentedConfig config;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            config = new TomlParser().parse(reader);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Could not parse " + url + ": " + e.getMessage(), e);
        }
        for (Config mod : tables(config.get("mods"))) {
            String modId = mod.get("modId");
            if (modId == null) {
                throw new IllegalStateException(url + ": a [[mods]] entry has no modId");
            }
            toml.modIds.add(modId);
        }
        for (Config mixin : tables(config.get("mixins"))) {
            String name = mixin.get("config");
            if (name != null) {
                toml.mixinConfigs.add(name);
            }
        }
        Object deps = config.get("dependencies");
        if (deps instanceof Config depsTable) {
            for (String modId : toml.modIds) {
                List<Dependency> list = new ArrayList<>();
                for (Config dep : tables(depsTable.get(List.of(modId)))) {
                    Object mandatory = dep.get("mandatory");
                    String type = dep.get("type") != null ? dep.<String>get("type").toLowerCase()
                            : Boolean.FALSE.equals(mandatory) ? "optional" : "required";
                    String ordering = dep.get("ordering") != null ? dep.<String>get("ordering").toUpperCase() : "NONE";
                    list.add(new Dependency(dep.get("modId"), type, ordering));
                }
                toml.dependencies.put(modId, list);
            }
        }
        return toml;
    }

    private static List<Config> tables(Object value) {
        List<Config> out = new ArrayList<>();
        if (value instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof Config table) {
                    out.add(table);
                }
            }
        } else if (value instanceof Config table) {
            out.add(table);
        }
        return out;
    }

    /** The directory or jar that holds {@code url}. */
    static Path rootOf(URL url) {
        try {
            String text = url.toString();
            if ("jar".equals(url.getProtocol())) {
                return Path.of(new URI(text.substring("jar:".length(), text.indexOf("!/"))));
            }
            if ("file".equals(url.getProtocol())) {
                return Path.of(url.toURI()).getParent().getParent();
            }
        } catch (URISyntaxException | RuntimeException e) {
            throw new IllegalStateException("Cannot find the class-path root of " + url, e);
        }
        throw new IllegalStateException("Unsupported class-path entry " + url);
    }

    private static Path realPath(Path path) {
        try {
            return path.toRealPath();
        } catch (IOException e) {
            return path.toAbsolutePath().normalize();
        }
    }
}
