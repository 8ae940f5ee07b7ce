// Stand-in for NeoForge's IConfigSpec: a config spec the loader can load from and save to a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file (creating it with defaults when missing) and corrects invalid values. */
    void load(Path file);

    boolean isLoaded();

    /** Writes the current values back to the file they were loaded from. */
    void save();
}
