// Stand-in for the base mod's StatEntry: one stat's proficiency, capacity, level and progress.
package net.noiilive.hahueuh.network;

public record StatEntry(int proficiency, int capacity, int level, int progress) {
    public StatEntry withLevelAndProgress(int level, int progress) {
        return new StatEntry(proficiency, capacity, level, progress);
    }

    public StatEntry withProgress(int progress) {
        return new StatEntry(proficiency, capacity, level, progress);
    }

    public StatEntry withLevel(int level) {
        return new StatEntry(proficiency, capacity, level, progress);
    }
}
