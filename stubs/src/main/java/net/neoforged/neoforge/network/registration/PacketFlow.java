// Stand-in for Minecraft's PacketFlow: which way a payload travels.
package net.neoforged.neoforge.network.registration;

public enum PacketFlow { SERVERBOUND, CLIENTBOUND }
