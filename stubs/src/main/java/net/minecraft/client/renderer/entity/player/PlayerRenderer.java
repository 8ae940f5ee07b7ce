// Stand-in for Minecraft's PlayerRenderer: posts NeoForge's RenderPlayerEvent.Pre (cancelled = nothing drawn),
// then the player model with its skin and the name tag; draws a first-person arm after RenderArmEvent.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer> {
    private static final ResourceLocation DEFAULT_SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private final ModelPart model;
    /** Whether the last render's RenderPlayerEvent.Pre was cancelled. */
    private boolean lastCancelled;

    public PlayerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = context.bakeLayer(ModelLayers.PLAYER);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        // Always the default wide skin, whereas Minecraft uses the player's own skin texture.
        return DEFAULT_SKIN;
    }

    public boolean lastCancelled() {
        return lastCancelled;
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        lastCancelled = NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, pose, buffer, packedLight)).isCanceled();
        if (lastCancelled) {
            return;
        }
        boolean visible = !player.isInvisible();
        boolean glowing = Minecraft.getInstance().shouldEntityAppearGlowing(player);
        RenderType type = visible ? RenderType.entityTranslucent(getTextureLocation(player))
                : glowing ? RenderType.outline(getTextureLocation(player)) : null;
        if (type != null) {
            pose.pushPose();
            // Body yaw is not interpolated by partial tick here as it is in Minecraft.
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - player.yBodyRot));
            pose.scale(-1.0F, -1.0F, 1.0F);
            pose.translate(0.0F, -1.501F, 0.0F);
            model.getChild("head").xRot = player.getXRot() * ((float) Math.PI / 180F);
            if (player.getPose() == Pose.CROUCHING) {
                model.getChild("body").xRot = 0.5F;
            } else {
                model.getChild("body").xRot = 0.0F;
            }
            // Draws only the bare model; Minecraft's player renderer also draws its layers, such
            // as armour, held items and the cape.
            model.render(pose, buffer.getBuffer(type), packedLight, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        super.render(player, entityYaw, partialTick, pose, buffer, packedLight);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, pose, buffer, packedLight));
    }

    @Override
    protected boolean shouldShowName(AbstractClientPlayer player) {
        return !player.isInvisible() && player != entityRenderDispatcher.cameraEntity() && !Minecraft.getInstance().options.hideGui;
    }

    /** The first-person arm; returns false when a RenderArmEvent listener cancelled it. */
    public boolean renderHand(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, HumanoidArm arm) {
        if (NeoForge.EVENT_BUS.post(new RenderArmEvent(pose, buffer, packedLight, player, arm)).isCanceled()) {
            return false;
        }
        ModelPart part = model.getChild(arm == HumanoidArm.RIGHT ? "right_arm" : "left_arm");
        part.xRot = 0;
        part.render(pose, buffer.getBuffer(RenderType.entityTranslucent(getTextureLocation(player))), packedLight, OverlayTexture.NO_OVERLAY);
        return true;
    }
}
