// Host part: loads the mods on the class path (stand-in for NeoForge's loader): orders, constructs, subscribes, registers, loads configs.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /** Dependencies that name the platform itself, not a mod on the class path. */
    private static final Set<String> PLATFORM = Set.of("minecraft", "neoforge", "forge", "java", "javafml");

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;
    private static RuntimeException failure;
    private static Dist dist;
    private static Path configDir;

    private ModLoader() {
    }

    private record Subscriber(String className, String modId, Set<Dist> dists, EventBusSubscriber.Bus bus) {
    }

    /** What one class-path root holds: @Mod classes by mod id, and @EventBusSubscriber classes. */
    private static final class Scan {
        final Map<String, String> modClasses = new HashMap<>();
        final List<Subscriber> subscribers = new ArrayList<>();
    }

    /** Loads every mod once; later calls do nothing (or rethrow the first failure). */
    public static synchronized void load(Dist dist, Path gameDir) {
        if (failure != null) {
            throw new IllegalStateException("Mod loading failed earlier: " + failure.getMessage(), failure);
        }
        if (loaded) {
            return;
        }
        try {
            doLoad(dist, gameDir);
            loaded = true;
        } catch (RuntimeException | Error e) {
            // An Error is rethrown unchanged now but stored wrapped, so later calls throw an
            // IllegalStateException that carries it.
            failure = e instanceof RuntimeException r ? r : new IllegalStateException(e.toString(), e);
            throw e;
        }
    }

    public static synchronized List<ModContainer> mods() {
        return Collections.unmodifiableList(new ArrayList<>(MODS));
    }

    /** Posts {@code event} on every mod's bus, in load order. */
    public static <T extends Event> T postModBusEvent(T event) {
        for (ModContainer mod : mods()) {
            mod.getEventBus().post(event);
        }
        return event;
    }

    /** Every applied mixin, as "target.Class <- mixin.Class". */
    public static Set<String> appliedMixins() {
        return MixinAgent.appliedMixins();
    }

    /** Called by ModContainer.registerConfig: a config registered after the config phase loads at once. */
    public static synchronized void configRegistered(ModConfig config) {
        if (configDir != null) {
            loadConfig(config);
        }
    }

    private static void doLoad(Dist side, Path gameDir) {
        dist = side;
        FMLEnvironment.dist = side;
        if (MixinAgent.isActive() && MixinAgent.side() != side) {
            System.err.println("Warning: mixins were applied for side " + MixinAgent.side() + " but the game runs as "
                    + side + " (set -Dspiritaddon.dist to match)");
        }
        IEventBus gameBus = NeoForge.EVENT_BUS;
        ClassLoader loader = ClassLoader.getSystemClassLoader();

        Map<String, ModsToml> owners = new LinkedHashMap<>();
        List<ModsToml> tomls = ModsToml.discover();
        for (ModsToml toml : tomls) {
            for (String modId : toml.modIds) {
                owners.putIfAbsent(modId, toml);
            }
        }
        boolean namesMixins = tomls.stream().anyMatch(t -> !t.mixinConfigs.isEmpty());
        if (namesMixins && !MixinAgent.isActive()) {
            throw new IllegalStateException("A neoforge.mods.toml names mixin configs, but the mixin agent is not running: "
                    + "start java with -javaagent:<stubs jar>");
        }

        Map<Path, Scan> scans = new HashMap<>();
        for (String modId : order(owners)) {
            ModsToml toml = owners.get(modId);
            Scan scan = scans.computeIfAbsent(toml.root, ModLoader::scan);
            String className = scan.modClasses.get(modId);
            if (className == null) {
                throw new IllegalStateException("Mod " + modId + " (" + toml.url + ") has no @Mod(\"" + modId + "\") class");
            }
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).checkTypesOnDispatch().allowPerPhasePost().build();
            ModContainer container = new ModContainer(modId, modBus);
            MODS.add(container);
            container.setMod(construct(modId, className, modBus, container, loader));
            System.out.println("Loaded mod " + modId + " (" + className + ")");
            String firstMod = toml.modIds.get(0);
            for (Subscriber sub : scan.subscribers) {
                // A subscriber whose modid is empty belongs to the first mod id its toml lists.
                String owner = sub.modId.isEmpty() ? firstMod : sub.modId;
                if (owner.equals(modId) && sub.dists.contains(side)) {
                    IEventBus bus = sub.bus == EventBusSubscriber.Bus.MOD ? modBus : gameBus;
                    bus.register(loadClass(sub.className, loader));
                }
            }
        }

        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            postModBusEvent(new RegisterEvent(registry.key(), registry));
        }

        configDir = gameDir.resolve("config");
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                loadConfig(config);
            }
        }

        if (MixinAgent.isActive()) {
            for (String target : MixinAgent.mixinTargets()) {
                try {
                    // Loading each target without initializing it sends the class through the
                    // agent's transformer now, so a failing mixin is recorded here rather than at
                    // first use.
                    Class.forName(target, false, loader);
                } catch (ClassNotFoundException | LinkageError e) {
                    MixinAgent.fail("mixin target " + target + " could not be loaded: " + e);
                }
            }
            Set<String> appliedMixinClasses = new TreeSet<>();
            for (String entry : MixinAgent.appliedMixins()) {
                // For "a.Target <- b.FooMixin" this keeps "b.FooMixin", the text after the
                // four-character separator.
                appliedMixinClasses.add(entry.substring(entry.indexOf(" <- ") + 4));
            }
            for (String mixin : MixinAgent.declaredMixins()) {
                if (!appliedMixinClasses.contains(mixin)) {
                    MixinAgent.fail("mixin " + mixin + " applied to no class (is its target class missing?)");
                }
            }
            List<String> failures = MixinAgent.failures();
            if (!failures.isEmpty()) {
                throw new IllegalStateException("Mixins failed to apply:\n  " + String.join("\n  ", failures));
            }
            System.out.println("Mixins applied: " + MixinAgent.appliedMixins().size());
        }
    }

    private static void loadConfig(ModConfig config) {
        if (config.getType() == ModConfig.Type.CLIENT && dist == Dist.DEDICATED_SERVER) {
            return; // client configs exist only on the client
        }
        // Every type, SERVER included, loads from gameDir/config at this point (CLIENT is skipped
        // on a dedicated server), while NeoForge loads SERVER configs per world when a server
        // starts.
        config.load(configDir);
    }

    /** Mod ids in load order: a required dependency (or one ordered BEFORE) loads first; ties go alphabetically. */
    private static List<String> order(Map<String, ModsToml> owners) {
        Map<String, Set<String>> before = new HashMap<>(); // mod -> mods that must load before it
        for (String modId : owners.keySet()) {
            before.computeIfAbsent(modId, k -> new TreeSet<>());
        }
        owners.forEach((modId, toml) -> {
            for (ModsToml.Dependency dep : toml.dependencies.getOrDefault(modId, List.of())) {
                if (dep.modId() == null || PLATFORM.contains(dep.modId())) {
                    continue;
                }
                boolean present = owners.containsKey(dep.modId());
                if (!present) {
                    if (dep.type().equals("required")) {
                        throw new IllegalStateException("Mod " + modId + " requires mod " + dep.modId() + ", which is not on the class path");
                    }
                    continue;
                }
                // Only "required" and "incompatible" are acted on; other types, such as
                // "discouraged", which NeoForge reports as a warning, only affect ordering here.
                if (dep.type().equals("incompatible")) {
                    throw new IllegalStateException("Mod " + modId + " is incompatible with mod " + dep.modId());
                }
                switch (dep.ordering()) {
                    case "BEFORE" -> before.get(dep.modId()).add(modId);
                    case "AFTER" -> before.get(modId).add(dep.modId());
                    default -> {
                        if (dep.type().equals("required")) {
                            before.get(modId).add(dep.modId());
                        }
                    }
                }
            }
        });
        List<String> ordered = new ArrayList<>();
        Set<String> remaining = new TreeSet<>(owners.keySet());
        while (!remaining.isEmpty()) {
            // The alphabetically first mod whose prerequisites are all ordered goes next: with b
            // requiring c and a free, the order is a, c, b.
            String next = remaining.stream().filter(m -> ordered.containsAll(before.get(m))).findFirst()
                    .orElseThrow(() -> new IllegalStateException("Mod dependencies form a cycle among " + remaining));
            ordered.add(next);
            remaining.remove(next);
        }
        return ordered;
    }

    /** Reads the annotations of every class under a class-path root with ASM, loading none of them. */
    private static Scan scan(Path root) {
        Scan scan = new Scan();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(ModLoader::isClassFile)::iterator) {
                        scanClass(Files.readAllBytes(file), scan);
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        String name = entry.getName();
                        if (name.endsWith(".class") && !name.startsWith("META-INF/") && !name.endsWith("module-info.class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                scanClass(in.readAllBytes(), scan);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not scan " + root, e);
        }
        return scan;
    }

    private static boolean isClassFile(Path file) {
        String name = file.getFileName().toString();
        return name.endsWith(".class") && !name.equals("module-info.class") && !name.equals("package-info.class");
    }

    private static void scanClass(byte[] bytes, Scan scan) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String className;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                className = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESC.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) {
                                scan.modClasses.put((String) value, className);
                            }
                        }
                    };
                }
                if (SUBSCRIBER_DESC.equals(descriptor)) {
                    return new SubscriberVisitor(className, scan);
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    private static final class SubscriberVisitor extends AnnotationVisitor {
        private final String className;
        private final Scan scan;
        private String modId = "";
        private Set<Dist> dists = EnumSet.allOf(Dist.class);
        private EventBusSubscriber.Bus bus = EventBusSubscriber.Bus.GAME;

        SubscriberVisitor(String className, Scan scan) {
            super(Opcodes.ASM9);
            this.className = className;
            this.scan = scan;
        }

        @Override
        public void visit(String name, Object value) {
            if ("modid".equals(name)) {
                modId = (String) value;
            }
        }

        @Override
        public void visitEnum(String name, String descriptor, String value) {
            if ("bus".equals(name)) {
                bus = EventBusSubscriber.Bus.valueOf(value);
            }
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            if (!"value".equals(name)) {
                return null;
            }
            // An explicit value array replaces the default of every Dist, so listing only CLIENT
            // leaves the class unregistered on a dedicated server.
            dists = EnumSet.noneOf(Dist.class);
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public void visitEnum(String n, String descriptor, String value) {
                    dists.add(Dist.valueOf(value));
                }
            };
        }

        @Override
        public void visitEnd() {
            scan.subscribers.add(new Subscriber(className, modId, dists, bus));
        }
    }

    private static Class<?> loadClass(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class " + name + " was scanned but cannot be loaded", e);
        }
    }

    /** Constructs the @Mod class with the first of its constructors the real loader accepts. */
    private static Object construct(String modId, String className, IEventBus modBus, ModContainer container, ClassLoader loader) {
        Class<?> modClass = loadClass(className, loader);
        // The shapes are tried in this order and the first declared match wins; unlike NeoForge,
        // which also accepts a Dist argument, no other parameter list is recognized.
        Class<?>[][] shapes = {
                {IEventBus.class, ModContainer.class},
                {ModContainer.class, IEventBus.class},
                {IEventBus.class},
                {ModContainer.class},
                {}};
        for (Class<?>[] shape : shapes) {
            Constructor<?> constructor;
            try {
                constructor = modClass.getDeclaredConstructor(shape);
            } catch (NoSuchMethodException e) {
                continue;
            }
            Object[] args = new Object[shape.length];
            for (int i = 0; i < shape.length; i++) {
                args[i] = shape[i] == IEventBus.class ? modBus : container;
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing mod " + modId + " failed: " + e.getCause(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + modId + " (" + className + ")", e);
            }
        }
        throw new IllegalStateException("Mod class " + className + " has no constructor taking (IEventBus, ModContainer), "
                + "(ModContainer, IEventBus), (IEventBus), (ModContainer) or ()");
    }
}
