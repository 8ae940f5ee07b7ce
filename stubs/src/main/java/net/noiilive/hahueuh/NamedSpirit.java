// Stand-in for the base mod's NamedSpirit: the named great spirits a player can bear (one bearer each).
package net.noiilive.hahueuh;

public enum NamedSpirit {
    PUCK("puck", "hahueuh.spirit.named.puck"),
    BEATRICE("beatrice", "hahueuh.spirit.named.beatrice"),
    IFRIT("ifrit", "hahueuh.spirit.named.ifrit");

    public final String id;
    public final String translationKey;

    NamedSpirit(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }
}
