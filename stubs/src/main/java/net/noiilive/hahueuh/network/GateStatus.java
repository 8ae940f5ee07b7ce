// Stand-in for the base mod's GateStatus: the state of a player's mana gate.
package net.noiilive.hahueuh.network;

public enum GateStatus { CLOSED, OPEN, DEFECTIVE, DESTROYED }
