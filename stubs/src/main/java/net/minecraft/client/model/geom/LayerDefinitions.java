// Stand-in for Minecraft's LayerDefinitions: the boxes of each model layer the renderers bake (plain shapes of
// the vanilla models' sizes).
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bakes only the endermite and player layers; Minecraft bakes every layer through
 * EntityModelSet.bakeLayer, which throws the same error for an unknown one.
 */
public final class LayerDefinitions {
    private LayerDefinitions() {
    }

    public static ModelPart bake(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.ENDERMITE)) {
            return endermite();
        }
        if (layer.equals(ModelLayers.PLAYER)) {
            return player();
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    /** Four body segments along the z axis, as the vanilla endermite. */
    private static ModelPart endermite() {
        float[][] sizes = {{4, 3, 2}, {6, 4, 5}, {3, 3, 1}, {1, 2, 1}};
        Map<String, ModelPart> segments = new LinkedHashMap<>();
        float z = -3.5F;
        for (int i = 0; i < sizes.length; i++) {
            float[] s = sizes[i];
            ModelPart part = new ModelPart(List.of(ModelPart.Cube.box(-s[0] / 2, 0, -s[2] / 2, s[0], s[1], s[2])), Map.of());
            part.offset(0, 24 - s[1], z);
            z += (s[2] + (i + 1 < sizes.length ? sizes[i + 1][2] : 0)) / 2;
            segments.put("segment" + i, part);
        }
        return new ModelPart(List.of(), segments);
    }

    /**
     * Lacks Minecraft's hat, jacket, sleeve and trouser overlay parts.
     */
    private static ModelPart player() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(-4, -8, -4, 8, 8, 8, 0, 0, 0));
        parts.put("body", part(-4, 0, -2, 8, 12, 4, 0, 0, 0));
        parts.put("right_arm", part(-3, -2, -2, 4, 12, 4, -5, 2, 0));
        parts.put("left_arm", part(-1, -2, -2, 4, 12, 4, 5, 2, 0));
        parts.put("right_leg", part(-2, 0, -2, 4, 12, 4, -1.9F, 12, 0));
        parts.put("left_leg", part(-2, 0, -2, 4, 12, 4, 1.9F, 12, 0));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart part(float x, float y, float z, float w, float h, float d, float px, float py, float pz) {
        return new ModelPart(List.of(ModelPart.Cube.box(x, y, z, w, h, d)), Map.of()).offset(px, py, pz);
    }
}
