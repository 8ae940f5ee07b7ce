// Stand-in for the damage type registry that Minecraft builds from data packs: the vanilla types plus every
// data/<namespace>/damage_type/<name>.json on the class path.
package net.minecraft.world.damagesource;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypeRegistry {
    private final Map<ResourceKey<DamageType>, Holder<DamageType>> types = new HashMap<>();

    /**
     * Only nine vanilla types are built in, whereas Minecraft's registry holds every vanilla
     * damage type from its data.
     */
    public void load() {
        types.clear();
        put(DamageTypes.GENERIC, new DamageType("generic", 0.0F));
        put(DamageTypes.GENERIC_KILL, new DamageType("genericKill", 0.0F));
        put(DamageTypes.MAGIC, new DamageType("magic", 0.0F));
        put(DamageTypes.FALL, new DamageType("fall", 0.0F));
        put(DamageTypes.PLAYER_ATTACK, new DamageType("player", 0.1F));
        put(DamageTypes.MOB_ATTACK, new DamageType("mob", 0.1F));
        put(DamageTypes.EXPLOSION, new DamageType("explosion", 0.1F));
        put(DamageTypes.PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        put(DamageTypes.STARVE, new DamageType("starve", 0.0F));
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                scan(roots.nextElement());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the damage types", e);
        }
    }

    private void scan(URL dataRoot) throws Exception {
        if ("jar".equals(dataRoot.getProtocol())) {
            String path = dataRoot.getPath();
            String jar = java.net.URLDecoder.decode(path.substring("file:".length(), path.indexOf("!/")), StandardCharsets.UTF_8);
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(jar)) {
                var entries = zip.entries();
                while (entries.hasMoreElements()) {
                    var entry = entries.nextElement();
                    String[] parts = entry.getName().split("/");
                    // Reads only files placed directly in a namespace's damage_type folder, here
                    // and in the directory branch below; Minecraft also loads files in subfolders
                    // and names them by their relative path.
                    if (parts.length == 4 && parts[2].equals("damage_type") && parts[3].endsWith(".json")) {
                        try (Reader r = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                            read(parts[1], parts[3], r);
                        }
                    }
                }
            }
        } else {
            java.nio.file.Path root = java.nio.file.Path.of(dataRoot.toURI());
            try (var namespaces = java.nio.file.Files.list(root)) {
                for (java.nio.file.Path ns : (Iterable<java.nio.file.Path>) namespaces::iterator) {
                    java.nio.file.Path dir = ns.resolve("damage_type");
                    if (!java.nio.file.Files.isDirectory(dir)) continue;
                    try (var files = java.nio.file.Files.list(dir)) {
                        for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                            try (Reader r = java.nio.file.Files.newBufferedReader(file)) {
                                read(ns.getFileName().toString(), file.getFileName().toString(), r);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only message_id and exhaustion, with exhaustion defaulting to 0 here. Minecraft's
     * codec requires both exhaustion and scaling, and also reads effects and death_message_type.
     */
    private void read(String namespace, String file, Reader reader) {
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, file.substring(0, file.length() - ".json".length()));
        float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F;
        put(ResourceKey.create(Registries.DAMAGE_TYPE, id), new DamageType(json.get("message_id").getAsString(), exhaustion));
    }

    private void put(ResourceKey<DamageType> key, DamageType type) {
        types.put(key, new Holder.Reference<>(key, type));
    }

    public Holder<DamageType> getHolderOrThrow(ResourceKey<DamageType> key) {
        Holder<DamageType> holder = types.get(key);
        if (holder == null) {
            throw new IllegalStateException("Missing key in " + Registries.DAMAGE_TYPE + ": " + key);
        }
        return holder;
    }
}
