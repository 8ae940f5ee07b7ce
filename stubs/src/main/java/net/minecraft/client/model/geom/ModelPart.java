// Stand-in for Minecraft's ModelPart: a posed part made of boxes (in 1/16 block units) with child parts; each
// box draws its six faces as quads.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Poses like Minecraft's ModelPart (pixel translation, then Z-Y-X rotation) but has no scale
 * fields or skipDraw, so parts are never scaled.
 */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = new LinkedHashMap<>(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart offset(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        render(pose, buffer, light, overlay, 0xFFFFFFFF);
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (Cube cube : cubes) {
            cube.draw(pose.last(), buffer, light, overlay, color);
        }
        for (ModelPart child : children.values()) {
            child.render(pose, buffer, light, overlay, color);
        }
        pose.popPose();
    }

    /** One box, from (x0, y0, z0) to (x1, y1, z1) in pixels. */
    public record Cube(float x0, float y0, float z0, float x1, float y1, float z1) {
        public static Cube box(float x, float y, float z, float w, float h, float d) {
            return new Cube(x, y, z, x + w, y + h, z + d);
        }

        void draw(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay, int color) {
            float ax = x0 / 16, ay = y0 / 16, az = z0 / 16, bx = x1 / 16, by = y1 / 16, bz = z1 / 16;
            float[][][] faces = {
                    {{ax, ay, az}, {bx, ay, az}, {bx, ay, bz}, {ax, ay, bz}, {0, -1, 0}},
                    {{ax, by, bz}, {bx, by, bz}, {bx, by, az}, {ax, by, az}, {0, 1, 0}},
                    {{bx, ay, az}, {ax, ay, az}, {ax, by, az}, {bx, by, az}, {0, 0, -1}},
                    {{ax, ay, bz}, {bx, ay, bz}, {bx, by, bz}, {ax, by, bz}, {0, 0, 1}},
                    {{ax, ay, az}, {ax, ay, bz}, {ax, by, bz}, {ax, by, az}, {-1, 0, 0}},
                    {{bx, ay, bz}, {bx, ay, az}, {bx, by, az}, {bx, by, bz}, {1, 0, 0}}};
            // Every face here spans the whole texture, with UVs 0 to 1; Minecraft's cubes instead
            // map each face to its own area of the texture from a texture offset.
            float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
            Matrix4f m = pose.pose();
            for (float[][] face : faces) {
                for (int i = 0; i < 4; i++) {
                    vc.addVertex(m, face[i][0], face[i][1], face[i][2])
                            .setColor(color)
                            .setUv(uv[i][0], uv[i][1])
                            .setOverlay(overlay)
                            .setLight(light)
                            .setNormal(pose, face[4][0], face[4][1], face[4][2]);
                }
            }
        }
    }
}
