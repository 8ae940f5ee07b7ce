// Stand-in for the base mod's SpiritRank: how strong a contracted spirit is.
package net.noiilive.hahueuh;

public enum SpiritRank {
    LESSER, QUASI, NORMAL, GREAT;

    public String translationKey() {
        return "hahueuh.spirit.rank." + name().toLowerCase(java.util.Locale.ROOT);
    }
}
