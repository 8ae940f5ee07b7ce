// Host part: the Java agent that applies every mixin config named by a neoforge.mods.toml, with the real Mixin library, as classes load.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;

import net.neoforged.api.distmarker.Dist;

public final class MixinAgent {
    /** Class-name prefixes never handed to Mixin: the JDK, Mixin and ASM themselves, and the libraries. */
    private static final String[] SKIPPED = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/", "com/google/",
            "net/neoforged/fml/loading/", "net/neoforged/bus/", "net/jodah/", "org/apache/", "com/electronwill/",
            "io/netty/", "org/joml/", "org/lwjgl/", "org/junit/", "org/opentest4j/", "org/apiguardian/"};

    private static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final List<String> FAILURES = new CopyOnWriteArrayList<>();
    private static final List<Config> CONFIGS = new ArrayList<>();
    private static volatile boolean active;
    private static volatile Dist side = Dist.CLIENT;
    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", HostMixinService.class.getName());
        }
        side = sideFromProperty();
        FMLEnvironment.dist = side;

        MixinBootstrap.init();
        Set<String> names = new LinkedHashSet<>();
        for (ModsToml toml : ModsToml.discover()) {
            names.addAll(toml.mixinConfigs);
        }
        for (String name : names) {
            Mixins.addConfiguration(name);
        }
        CONFIGS.addAll(Mixins.getConfigs()); // Mixin empties its own set once the configs are selected

        // Fabric's loader moves the environment on the same way: the phase setter is not public.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        if (HostMixinService.transformerFactory == null) {
            throw new IllegalStateException("Mixin offered no transformer factory to " + HostMixinService.class.getName()
                    + " (is another IMixinService in use?)");
        }
        transformer = HostMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new Transformer(), false);
        active = true;
    }

    /** Side from -Dspiritaddon.dist (CLIENT, DEDICATED_SERVER or SERVER), else FMLEnvironment.dist. */
    static Dist sideFromProperty() {
        String value = System.getProperty("spiritaddon.dist");
        if (value == null || value.isBlank()) {
            return FMLEnvironment.dist;
        }
        String upper = value.trim().toUpperCase(Locale.ROOT);
        return upper.equals("CLIENT") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
    }

    public static boolean isActive() {
        return active;
    }

    /** The side the mixins were selected for. */
    public static Dist side() {
        return side;
    }

    /** Every applied mixin, as "target.Class <- mixin.Class". */
    public static Set<String> appliedMixins() {
        return new TreeSet<>(APPLIED);
    }

    public static List<String> failures() {
        return List.copyOf(FAILURES);
    }

    /** The classes the selected mixins target (known once the first class went through the transformer). */
    public static Set<String> mixinTargets() {
        Set<String> targets = new TreeSet<>();
        for (Config config : CONFIGS) {
            for (String target : config.getConfig().getTargets()) {
                targets.add(target.replace('/', '.'));
            }
        }
        return targets;
    }

    /**
     * Every mixin class the configs declare for this side ("mixins" plus "client" or "server"), read from the
     * config files themselves, so a mixin that never applied (its target class is missing) can be reported.
     */
    public static Set<String> declaredMixins() {
        Set<String> declared = new TreeSet<>();
        for (Config config : CONFIGS) {
            try (InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(config.getName())) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                String mixinPackage = json.get("package").getAsString().replaceAll("\\.$", "");
                for (String list : new String[] {"mixins", side == Dist.CLIENT ? "client" : "server"}) {
                    if (json.has(list)) {
                        for (JsonElement name : json.getAsJsonArray(list)) {
                            declared.add(mixinPackage + "." + name.getAsString());
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                FAILURES.add("mixin config " + config.getName() + " could not be read: " + e);
            }
        }
        return declared;
    }

    /** The mixin package of the named config, or null. */
    static String mixinPackage(String configName) {
        for (Config config : CONFIGS) {
            if (config.getName().equals(configName)) {
                return config.getConfig().getMixinPackage();
            }
        }
        return null;
    }

    static void fail(String message) {
        FAILURES.add(message);
    }

    static void applied(String target, String mixin) {
        APPLIED.add(target.replace('/', '.') + " <- " + mixin.replace('/', '.'));
    }

    static boolean isLoaded(String className) {
        return LOADED.contains(className.replace('/', '.'));
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (name == null || loader == null || redefined != null || loader == ClassLoader.getPlatformClassLoader()) {
                return null;
            }
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix)) {
                    return null;
                }
            }
            String className = name.replace('/', '.');
            LOADED.add(className);
            try {
                byte[] out = transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), className, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM ignores an exception thrown here and loads the class unchanged: record it so
                // ModLoader.load fails, and print it now.
                Throwable root = t;
                while (root.getCause() != null) {
                    root = root.getCause();
                }
                FAILURES.add(className + ": " + root);
                System.err.println("Mixin could not transform " + className + ":");
                t.printStackTrace();
                // A mixin class itself must never be defined: hand back bytes the JVM refuses (ClassFormatError).
                return t instanceof IllegalClassLoadError ? new byte[] {0} : null;
            }
        }
    }
}
