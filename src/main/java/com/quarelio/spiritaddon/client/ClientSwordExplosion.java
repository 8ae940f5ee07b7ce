/*
 * Draws the crackle particles on every player that SwordExplosion reports as holding a charged
 * weapon, and tells the server when the local player swings while charged. tick loops over all
 * players, using weaponPos to find where the particles start and the look direction to stretch
 * them along the blade, then checks the local player's swing. weaponPos uses the camera's basis
 * for the local player in first person and a body-yaw offset for everyone else.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.SwordExplosion;
import com.quarelio.spiritaddon.network.SwordExplosionPayload;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/** Client-side visuals + intent for SwordExplosion (see {@link SwordExplosion}). */
@OnlyIn(Dist.CLIENT)
public final class ClientSwordExplosion {
    private ClientSwordExplosion() {}

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or local player, neither the particles nor the swing check can run.
        if (mc.level == null || mc.player == null) return;

        for (Player player : mc.level.players()) {
            if (!SwordExplosion.holdingCharged(player)) continue;
            Vec3 weapon = weaponPos(mc, player);
            Vec3 look = player.getLookAngle();
            RandomSource rng = mc.level.random;
            for (int i = 0; i < 4; i++) {
                // Each particle sits 0 to 0.55 blocks along the look direction, jittered by up to
                // 0.04 blocks on each axis.
                double along = rng.nextDouble() * 0.55;
                double jx = (rng.nextDouble() - 0.5) * 0.08;
                double jy = (rng.nextDouble() - 0.5) * 0.08;
                double jz = (rng.nextDouble() - 0.5) * 0.08;
                double x = weapon.x + look.x * along + jx;
                double y = weapon.y + look.y * along + jy;
                double z = weapon.z + look.z * along + jz;
                mc.level.addParticle(ParticleTypes.END_ROD, x, y, z, 0, 0.01, 0);
                mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z, 0, 0, 0);
                // One firework particle per player per tick, against four end rod and four spark
                // particles.
                if (i == 0) mc.level.addParticle(ParticleTypes.FIREWORK, x, y, z, 0, 0.02, 0);
            }
        }

        LocalPlayer me = mc.player;
        // swingTime is 0 only on the tick a swing begins, so one payload is sent per swing rather
        // than every tick of it.
        if (SwordExplosion.holdingCharged(me) && me.swinging && me.swingTime == 0) {
            PacketDistributor.sendToServer(new SwordExplosionPayload(1));
        }
    }

    /** World position where the crackling starts: the weapon in first person, the hand in third. */
    static Vec3 weaponPos(Minecraft mc, Player player) {
        // Only the local player in first person uses the camera, because only then is the view
        // model drawn from the eye.
        if (player == mc.player && mc.options.getCameraType().isFirstPerson()) {
            // The first-person view model hangs below-right of the crosshair, on the real
            // view ray. Ground the glow using the true camera basis.
            Camera camera = mc.gameRenderer.getMainCamera();
            Vector3f look = camera.getLookVector();
            Vector3f up = camera.getUpVector();
            Vector3f left = camera.getLeftVector();
            // The camera offers a left vector, so a right main arm needs -1 to move the point to
            // the right.
            double side = (player.getMainArm() == HumanoidArm.RIGHT) ? -1.0 : 1.0;
            Vec3 eye = camera.getPosition();
            // Offsets in blocks along the camera basis: 0.7 ahead, 0.38 toward the main hand, and
            // 0.28 below because down is negative and multiplies the up vector.
            double fwd = 0.7, right = 0.38, down = -0.28; // tip of the in-hand sword
            return new Vec3(
                    eye.x + look.x * fwd + left.x * side * right + up.x * down,
                    eye.y + look.y * fwd + left.y * side * right + up.y * down,
                    eye.z + look.z * fwd + left.z * side * right + up.z * down);
        }
        // Third person / other players: offset from the body's yaw toward the held hand, at arm height.
        float yaw = player.yBodyRot * Mth.DEG_TO_RAD;
        // Sign is chosen like the first-person case, with 0.42 blocks as the sideways distance
        // from the body center.
        double side = (player.getMainArm() == HumanoidArm.RIGHT) ? -0.42 : 0.42;
        Vec3 look = player.getLookAngle();
        // At 45% of the hitbox height, for example 0.81 above the feet for a 1.8 tall player,
        // lowered by 0.2 while crouching; the result is then pushed 0.5 blocks along the look
        // direction.
        double y = player.getY() + player.getBbHeight() * 0.45;
        if (player.isCrouching()) y -= 0.2;
        return new Vec3(player.getX() - Math.cos(yaw) * side, y, player.getZ() - Math.sin(yaw) * side)
                .add(look.scale(0.5));
    }
}
