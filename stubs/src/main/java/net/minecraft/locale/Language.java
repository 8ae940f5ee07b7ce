// Stand-in for Minecraft's Language: en_us translations read from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.network.chat.Component;

public class Language {
    private static Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                readAll(root, table);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return table;
    }

    private static void readAll(URL assetsRoot, Map<String, String> table) throws Exception {
        if ("jar".equals(assetsRoot.getProtocol())) {
            String path = assetsRoot.getPath();
            String jar = path.substring("file:".length(), path.indexOf("!/"));
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                var entries = zip.entries();
                while (entries.hasMoreElements()) {
                    var entry = entries.nextElement();
                    if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                        try (Reader r = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                            read(r, table);
                        }
                    }
                }
            }
        } else {
            java.nio.file.Path dir = java.nio.file.Path.of(assetsRoot.toURI());
            try (var files = java.nio.file.Files.list(dir)) {
                for (java.nio.file.Path ns : (Iterable<java.nio.file.Path>) files::iterator) {
                    java.nio.file.Path lang = ns.resolve("lang/en_us.json");
                    if (java.nio.file.Files.exists(lang)) {
                        try (Reader r = java.nio.file.Files.newBufferedReader(lang)) {
                            read(r, table);
                        }
                    }
                }
            }
        }
    }

    private static void read(Reader reader, Map<String, String> table) {
        // Values are kept as written, whereas Minecraft rewrites %d and %f placeholders to %s on
        // loading, so here such placeholders print literally through format.
        Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
        if (entries != null) {
            table.putAll(entries);
        }
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    /** Fills %s and %n$s with the arguments; a component argument prints as its text. */
    public String format(String key, Object[] args) {
        String pattern = getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(args, next++));
                i++;
            } else if (Character.isDigit(d) && pattern.indexOf("$s", i) > i) {
                int end = pattern.indexOf("$s", i);
                out.append(arg(args, Integer.parseInt(pattern.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String arg(Object[] args, int index) {
        if (index < 0 || index >= args.length) return "";
        Object a = args[index];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }
}
