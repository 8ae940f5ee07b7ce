// Stand-in for Minecraft's MultiBufferSource.BufferSource (the frame's buffers): instead of uploading vertices to
// a GPU it records, per render type, how many vertices were drawn and with which colour, and the text drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class RecordingBufferSource implements MultiBufferSource {
    private final Map<RenderType, Batch> batches = new LinkedHashMap<>();
    private final List<Text> texts = new ArrayList<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return batches.computeIfAbsent(renderType, Batch::new);
    }

    /** Called by Font.drawInBatch: one string drawn in the world. */
    public void text(String text, float x, float y, int color, int background, String mode) {
        texts.add(new Text(text, x, y, color, background, mode));
    }

    public Map<RenderType, Batch> batches() {
        return batches;
    }

    public List<Text> texts() {
        return texts;
    }

    public boolean isEmpty() {
        return batches.values().stream().allMatch(b -> b.vertices == 0) && texts.isEmpty();
    }

    public record Text(String text, float x, float y, int color, int background, String mode) {
    }

    /** The vertices of one render type; a forced colour (the outline colour) replaces the vertices' own. */
    public static final class Batch implements VertexConsumer {
        private final RenderType type;
        private int vertices;
        private int[] firstColor;
        private int[] forcedColor;
        private float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        private float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        Batch(RenderType type) {
            this.type = type;
        }

        void forceColor(int r, int g, int b, int a) {
            forcedColor = new int[] {r, g, b, a};
        }

        public RenderType type() {
            return type;
        }

        public int vertices() {
            return vertices;
        }

        /** The colour of the first vertex (RGBA), or null before any. */
        public int[] color() {
            return forcedColor != null ? forcedColor : firstColor;
        }

        /** The box the vertices span, relative to the entity: minX, minY, minZ, maxX, maxY, maxZ. */
        public float[] bounds() {
            return new float[] {minX, minY, minZ, maxX, maxY, maxZ};
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            if (firstColor == null) firstColor = new int[] {red, green, blue, alpha};
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
