// Stand-in for Minecraft's ClientboundLevelParticlesPacket: particles the server asks a client to show.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z,
                                              float xDist, float yDist, float zDist, float maxSpeed, int count) {
}
