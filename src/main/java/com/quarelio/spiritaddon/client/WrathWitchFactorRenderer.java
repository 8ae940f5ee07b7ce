/*
 * Renders the Wrath entity with the vanilla endermite model and texture, but draws only into an
 * outline buffer. It therefore appears only as an outline silhouette and draws nothing when given
 * an ordinary buffer. Body and head rotation and the walk animation are interpolated with the
 * partial tick. The living-entity model transform is then applied before the model is posed and
 * rendered.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.WrathWitchFactorEntity;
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

public final class WrathWitchFactorRenderer extends EntityRenderer<WrathWitchFactorEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/endermite.png");
    private final EndermiteModel<WrathWitchFactorEntity> model;

    public WrathWitchFactorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new EndermiteModel<>(context.bakeLayer(ModelLayers.ENDERMITE));
    }

    @Override
    public ResourceLocation getTextureLocation(WrathWitchFactorEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(WrathWitchFactorEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // Without an OutlineBufferSource the method returns before any drawing, so no textured
        // body is ever emitted.
        if (!(buffer instanceof OutlineBufferSource outlines)) {
            return;
        }

        pose.pushPose();
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        // The model expects head yaw relative to the body, so the body yaw is subtracted from the
        // head yaw.
        float headOffset = headYaw - bodyYaw;
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float animationTick = entity.tickCount + partialTick;
        // The walk speed is capped at 1 so the leg swing amplitude cannot exceed the model's
        // normal range.
        float walkSpeed = Math.min(1.0F, entity.walkAnimation.speed(partialTick));
        float walkPosition = entity.walkAnimation.position(partialTick);

        // These three steps match the vanilla living-entity transform: face the body yaw, flip the
        // upside-down model space, then shift down by 1.501 blocks so the model's origin lines up
        // with the entity's feet.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0F, -1.501F, 0.0F);

        this.model.prepareMobModel(entity, walkPosition, walkSpeed, partialTick);
        this.model.setupAnim(entity, walkPosition, walkSpeed, animationTick, headOffset, headPitch);

        VertexConsumer vertices = outlines.getBuffer(RenderType.outline(TEXTURE));
        // 0xFFFFFFFF is opaque white, so the model's outline is not tinted.
        this.model.renderToBuffer(pose, vertices, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        pose.popPose();
    }
}
