// Stand-in for the base mod's PlayerRace: the playable races. Lookups go through values() at call time, so
// constants added to $VALUES later (by a mixin) are found too.
package net.noiilive.hahueuh.network;

public enum PlayerRace {
    HUMAN("human", "hahueuh.race.human"),
    ELF("elf", "hahueuh.race.elf"),
    HALF_ELF("half_elf", "hahueuh.race.half_elf"),
    BEASTMAN("beastman", "hahueuh.race.beastman");

    public final String id;
    public final String translationKey;

    PlayerRace(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public static PlayerRace byId(String id) {
        for (PlayerRace race : values()) {
            if (race.id.equalsIgnoreCase(id)) return race;
        }
        return null;
    }
}
