// Stand-in for Minecraft's DamageType: a kind of damage with its death message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
