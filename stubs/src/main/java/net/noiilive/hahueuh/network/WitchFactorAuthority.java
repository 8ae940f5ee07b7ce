// Stand-in for the base mod's WitchFactorAuthority: which witch factor something carries.
package net.noiilive.hahueuh.network;

public enum WitchFactorAuthority {
    NONE("hahueuh.authority.none"),
    SLOTH("hahueuh.authority.sloth"),
    GREED("hahueuh.authority.greed"),
    ENVY("hahueuh.authority.envy"),
    PRIDE("hahueuh.authority.pride"),
    LUST("hahueuh.authority.lust");

    public final String translationKey;

    WitchFactorAuthority(String translationKey) {
        this.translationKey = translationKey;
    }
}
