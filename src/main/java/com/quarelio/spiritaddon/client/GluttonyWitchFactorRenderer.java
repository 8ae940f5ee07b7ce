/*
 * Draws the witch factor entity with the vanilla endermite model and texture. It poses the model
 * the way a living-entity renderer does, from interpolated body, head and pitch angles and the
 * entity's walk animation. render first checks the buffer type, so a frame that is not an outline
 * pass costs no model setup.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.GluttonyWitchFactorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EndermiteModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Client renderer for the witch factor entity.
 *
 * <p>Draws an endermite-shaped body only into the entity outline pass; in ordinary render passes nothing is drawn.</p>
 */
public final class GluttonyWitchFactorRenderer extends EntityRenderer<GluttonyWitchFactorEntity> {
    /**
     * Vanilla endermite texture, used both as the reported texture and for the outline render
     * type.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/endermite.png");
    private final EndermiteModel<GluttonyWitchFactorEntity> model;

    public GluttonyWitchFactorRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baked from the vanilla endermite layer, so the body's shape and limb animation match an
        // endermite.
        this.model = new EndermiteModel<>(context.bakeLayer(ModelLayers.ENDERMITE));
    }

    @Override
    public ResourceLocation getTextureLocation(GluttonyWitchFactorEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(GluttonyWitchFactorEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returns before pushPose, so skipped passes leave the pose stack unchanged.
        if (!(buffer instanceof OutlineBufferSource outlineBufferSource)) return;

        poseStack.pushPose();
        // rotLerp interpolates across the 360-degree wrap, so an angle moving from 359 to 1 does
        // not swing the long way round.
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float headBodyDelta = headYaw - bodyYaw;
        float xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float ageInTicks = entity.tickCount + partialTick;
        // Walk speed is capped at 1 so fast movement does not push the limb swing past its normal
        // range.
        float walkSpeed = Math.min(1.0F, entity.walkAnimation.speed(partialTick));
        float walkPosition = entity.walkAnimation.position(partialTick);

        // The model is turned to face the body yaw, then flipped on X and Y because model geometry
        // is built upside down, then moved down 1.501 so its feet sit at the entity's origin.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        this.model.prepareMobModel(entity, walkPosition, walkSpeed, partialTick);
        this.model.setupAnim(entity, walkPosition, walkSpeed, ageInTicks, headBodyDelta, xRot);
        VertexConsumer outlineBuffer = outlineBufferSource.getBuffer(RenderType.outline(TEXTURE));
        // Opaque white leaves the colour unchanged; light and overlay are passed through as
        // normal.
        this.model.renderToBuffer(poseStack, outlineBuffer, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
