// Stand-in for vanilla's per-type entity renderers, for any entity type without a registered renderer: one box of
// the entity's size with the type's texture (minecraft:textures/entity/<type>.png); invisible bodies are left out
// and an invisible glowing entity draws only its outline, as vanilla's LivingEntityRenderer does.
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobBoxRenderer extends EntityRenderer<Entity> {
    public MobBoxRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(Entity entity) {
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (type == null) type = ResourceLocation.withDefaultNamespace("unknown");
        return ResourceLocation.fromNamespaceAndPath(type.getNamespace(), "textures/entity/" + type.getPath() + ".png");
    }

    @Override
    public void render(Entity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        boolean visible = !entity.isInvisible();
        boolean glowing = Minecraft.getInstance().shouldEntityAppearGlowing(entity);
        // An invisible entity the viewer can still see, such as a teammate, is skipped here, while
        // vanilla draws it translucent.
        RenderType type = visible ? RenderType.entityCutoutNoCull(getTextureLocation(entity))
                : glowing ? RenderType.outline(getTextureLocation(entity)) : null;
        if (type != null) {
            float w = entity.getBbWidth() * 16, h = entity.getBbHeight() * 16;
            ModelPart box = new ModelPart(List.of(ModelPart.Cube.box(-w / 2, 0, -w / 2, w, h, w)), Map.of());
            pose.pushPose();
            // Uses the current rotation with no partial-tick interpolation, unlike vanilla, which
            // lerps from the previous tick.
            float yaw = entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot();
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
            box.render(pose, buffer.getBuffer(type), packedLight, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        super.render(entity, entityYaw, partialTick, pose, buffer, packedLight);
    }
}
