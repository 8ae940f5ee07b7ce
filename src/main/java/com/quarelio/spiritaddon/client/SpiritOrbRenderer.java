/*
 * Draws a spirit player as a bobbing, full-bright sphere in the colour of its form, with a
 * camera-facing halo and a nameplate above it. The player render event calls it in place of the
 * normal model. render works out the bob from the tick count and unpacks the form colour. It
 * builds the sphere twice through sphere() into a cutout no-cull buffer, then adds two halo quads
 * into a translucent emissive buffer. Last it calls renderName. Every vertex goes through vert,
 * which sets full-bright light and no overlay so world light does not dim the orb.
 */
package com.quarelio.spiritaddon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

// Renders a spirit's body as a full-bright sphere in its form colour, with a
// camera-facing halo and the player's name above it.
@OnlyIn(Dist.CLIENT)
public final class SpiritOrbRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "textures/entity/spirit_orb.png");
    /**
     * STACKS latitude bands by SLICES longitude segments gives 480 quads per sphere pass, or 960
     * for the two passes.
     */
    private static final int STACKS = 20;
    private static final int SLICES = 24;
    /**
     * This is used only for the lift. The sphere itself is drawn at radius 0.22, so its bottom
     * hovers about 0.03 above the feet, plus the bob.
     */
    private static final float RADIUS = 0.25F;

    private SpiritOrbRenderer() {
    }

    public static void render(AbstractClientPlayer player, float entityYaw, float partialTick,
                              PoseStack pose, MultiBufferSource buffer, int packedLight) {
        float phase = player.tickCount + partialTick;
        // The period is 2π/0.12, about 52 ticks (roughly 2.6 seconds), with an amplitude of ±0.04
        // blocks.
        float bob = Mth.sin(phase * 0.12F) * 0.04F;

        int color = ClientSpiritForm.color(player.getId());
        // The colour is read as 0xRRGGBB and any higher bits are ignored. For example, 0x33AAFF
        // unpacks to r 51, g 170, b 255.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        pose.pushPose();
        // Lift the sphere off the ground and let it bob.
        pose.translate(0.0F, RADIUS + bob, 0.0F);

        Matrix4f matrix = pose.last().pose();
        // Solid body: the sphere drawn once with outward and once with inward normals.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The second pass emits each quad in reverse order with negated normals, giving the sphere
        // matching inner faces.
        sphere(vc, matrix, 0.22F, r, g, b, 255, false);
        sphere(vc, matrix, 0.22F, r, g, b, 255, true);
        // Halo: two translucent, emissive quads facing the camera.
        Quaternionf facing = Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation();
        // The nested push keeps the camera rotation confined to the halo. It is popped before the
        // outer pop so both levels unwind in order.
        pose.pushPose();
        pose.mulPose(facing);
        Matrix4f halo = pose.last().pose();
        VertexConsumer glow = buffer.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        // Sizes are half-extents, so the halos are 0.575 and 0.775 blocks wide. The inner one is
        // more opaque (alpha 210) than the outer one (alpha 90).
        quad(glow, halo, 0.2875F, r, g, b, 210);
        quad(glow, halo, 0.3875F, r, g, b, 90);
        pose.popPose();

        pose.popPose();

        // The outer pose has already been popped, so the nameplate height of 0.7 + bob is measured
        // from the player's feet and rises and falls with the orb.
        renderName(player, pose, buffer, packedLight, 0.5F + bob + 0.2F);
    }

    // Nameplate above the orb, like vanilla's: hidden with the GUI or when the
    // player is invisible, culled beyond 64 blocks.
    private static void renderName(AbstractClientPlayer player, PoseStack pose,
                                   MultiBufferSource buffer, int packedLight, float y) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || player.isInvisible()) {
            return;
        }
        // The squared distance is compared with 64² = 4096, which avoids a square root.
        double distance = mc.getEntityRenderDispatcher().distanceToSqr(player);
        if (distance > 64.0D * 64.0D) {
            return;
        }

        Component name = player.getDisplayName();
        // A player who is not discrete gets a faint see-through label plus an opaque normal-mode
        // one. A discrete player gets only the faint label, drawn in normal mode with its
        // background.
        boolean occluded = !player.isDiscrete();
        pose.pushPose();
        pose.translate(0.0F, y, 0.0F);
        pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // The negative y scale flips the text upright, because font coordinates grow downward. At
        // 0.025 blocks per font unit, text is 40 units per block.
        pose.scale(0.025F, -0.025F, 0.025F);
        Matrix4f matrix = pose.last().pose();
        Font font = mc.font;
        // Shifting by half the text width centres the label on the orb.
        float offset = -font.width(name) / 2.0F;
        // Opacity is turned into the top (alpha) byte of an ARGB background colour. At the 0.25
        // default this gives 63, or 0x3F000000.
        int bg = (int) (mc.options.getBackgroundOpacity(0.25F) * 255.0F) << 24;
        font.drawInBatch(name, offset, 0.0F, 0x20FFFFFF, false, matrix, buffer,
                occluded ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL, bg, packedLight);
        if (occluded) {
            font.drawInBatch(name, offset, 0.0F, 0xFFFFFFFF, false, matrix, buffer,
                    Font.DisplayMode.NORMAL, 0, packedLight);
        }
        pose.popPose();
    }

    /**
     * Builds a square in the local XY plane at z = 0, with its normal along +Z. The UVs span the
     * full texture.
     */
    private static void quad(VertexConsumer vc, Matrix4f matrix, float size,
                             int r, int g, int b, int a) {
        vert(vc, matrix, -size, -size, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, r, g, b, a);
        vert(vc, matrix, -size, size, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, r, g, b, a);
        vert(vc, matrix, size, size, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, r, g, b, a);
        vert(vc, matrix, size, -size, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, r, g, b, a);
    }

    private static void sphere(VertexConsumer vc, Matrix4f matrix, float radius,
                               int r, int g, int b, int a, boolean inwardNormals) {
        // theta runs from 0 to π. cos gives the height, from +1 at the top to -1 at the bottom,
        // and sin gives that ring's radius.
        for (int stack = 0; stack < STACKS; stack++) {
            float v0 = (float) stack / STACKS;
            float v1 = (float) (stack + 1) / STACKS;
            float theta0 = (float) (Math.PI * v0);
            float theta1 = (float) (Math.PI * v1);

            float y0 = Mth.cos(theta0);
            float y1 = Mth.cos(theta1);
            float ring0 = Mth.sin(theta0);
            float ring1 = Mth.sin(theta1);

            for (int slice = 0; slice < SLICES; slice++) {
                // phi sweeps each ring once around the Y axis. sin and cos of phi place the points
                // on X and Z.
                float phi0 = (float) (Math.PI * 2.0D * slice / SLICES);
                float phi1 = (float) (Math.PI * 2.0D * (slice + 1) / SLICES);

                float x00 = ring0 * Mth.sin(phi0);
                float z00 = ring0 * Mth.cos(phi0);
                float x01 = ring0 * Mth.sin(phi1);
                float z01 = ring0 * Mth.cos(phi1);
                float x10 = ring1 * Mth.sin(phi0);
                float z10 = ring1 * Mth.cos(phi0);
                float x11 = ring1 * Mth.sin(phi1);
                float z11 = ring1 * Mth.cos(phi1);

                if (inwardNormals) {
                    // Every vertex samples UV 0.5,0.5, so the sphere takes one texel from the
                    // centre of the texture, tinted by r, g and b. Inward-pass normals are the
                    // negated unit positions.
                    vert(vc, matrix, x00 * radius, y0 * radius, z00 * radius, 0.5F, 0.5F, -x00, -y0, -z00, r, g, b, a);
                    vert(vc, matrix, x01 * radius, y0 * radius, z01 * radius, 0.5F, 0.5F, -x01, -y0, -z01, r, g, b, a);
                    vert(vc, matrix, x11 * radius, y1 * radius, z11 * radius, 0.5F, 0.5F, -x11, -y1, -z11, r, g, b, a);
                    vert(vc, matrix, x10 * radius, y1 * radius, z10 * radius, 0.5F, 0.5F, -x10, -y1, -z10, r, g, b, a);
                } else {
                    vert(vc, matrix, x00 * radius, y0 * radius, z00 * radius, 0.5F, 0.5F, x00, y0, z00, r, g, b, a);
                    vert(vc, matrix, x10 * radius, y1 * radius, z10 * radius, 0.5F, 0.5F, x10, y1, z10, r, g, b, a);
                    vert(vc, matrix, x11 * radius, y1 * radius, z11 * radius, 0.5F, 0.5F, x11, y1, z11, r, g, b, a);
                    vert(vc, matrix, x01 * radius, y0 * radius, z01 * radius, 0.5F, 0.5F, x01, y0, z01, r, g, b, a);
                }
            }
        }
    }

    private static void vert(VertexConsumer vc, Matrix4f matrix,
                             float x, float y, float z, float u, float v,
                             float nx, float ny, float nz, int r, int g, int b, int a) {
        // Each vertex gets the full-bright light value and no overlay, so the drawn colour does
        // not depend on surrounding light or on hurt tinting.
        vc.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(nx, ny, nz);
    }
}
