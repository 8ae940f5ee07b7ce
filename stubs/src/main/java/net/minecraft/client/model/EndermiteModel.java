// Stand-in for Minecraft's EndermiteModel: four body segments that wiggle with age.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Minecraft's EndermiteModel extends HierarchicalModel; this one extends EntityModel directly and
 * renders root itself.
 */
public class EndermiteModel<T extends Entity> extends EntityModel<T> {
    private static final int SEGMENTS = 4;
    private final ModelPart root;
    private final ModelPart[] segments = new ModelPart[SEGMENTS];

    public EndermiteModel(ModelPart root) {
        this.root = root;
        for (int i = 0; i < SEGMENTS; i++) {
            segments[i] = root.getChild("segment" + i);
        }
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (int i = 0; i < SEGMENTS; i++) {
            segments[i].yRot = Mth.cos(ageInTicks * 0.9F + i * 0.15F * Mth.PI) * Mth.PI * 0.01F * (1 + Math.abs(i - 2));
            segments[i].x = Mth.sin(ageInTicks * 0.9F + i * 0.15F * Mth.PI) * Mth.PI * 0.1F * Math.abs(i - 2);
        }
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        root.render(pose, buffer, packedLight, packedOverlay, color);
    }
}
