// Stand-in for the base mod's PlayerStat: the trained stats.
package net.noiilive.hahueuh.network;

public enum PlayerStat { STRENGTH, TENACITY, FORTITUDE, REFLEXES, COMBAT, MAGIC, PERCEPTION }
