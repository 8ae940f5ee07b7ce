// Stand-in for Minecraft's GoalSelector: runs the usable goals by priority, one per flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void removeGoal(Goal goal) {
        entries.removeIf(e -> {
            if (e.goal == goal && e.running) e.goal.stop();
            return e.goal == goal;
        });
    }

    public void tick() {
        for (Entry e : entries) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        for (Entry e : entries) {
            if (e.running || !e.goal.canUse()) continue;
            boolean blocked = false;
            for (Entry other : entries) {
                if (other.running && other != e && !java.util.Collections.disjoint(other.goal.getFlags(), e.goal.getFlags())) {
                    if (other.priority <= e.priority || !other.goal.isInterruptable()) {
                        blocked = true;
                    } else {
                        // A conflicting goal is stopped as soon as it proves replaceable, even if
                        // a later one blocks the candidate; vanilla stops nothing unless the
                        // candidate can take every flag.
                        other.running = false;
                        other.goal.stop();
                    }
                }
            }
            if (!blocked) {
                e.running = true;
                e.goal.start();
            }
        }
        for (Entry e : entries) {
            if (e.running) e.goal.tick();
        }
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
