// Stand-in for the base mod's SpiritContracts: the named-spirit bitmask (a bit per NamedSpirit ordinal).
package net.noiilive.hahueuh;

public final class SpiritContracts {
    private SpiritContracts() {
    }

    public static boolean hasNamed(int mask, NamedSpirit spirit) {
        return (mask & (1 << spirit.ordinal())) != 0;
    }

    public static int withNamed(int mask, NamedSpirit spirit, boolean held) {
        int bit = 1 << spirit.ordinal();
        return held ? mask | bit : mask & ~bit;
    }
}
