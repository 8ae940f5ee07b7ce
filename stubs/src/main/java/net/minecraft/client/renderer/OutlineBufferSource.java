// Stand-in for Minecraft's OutlineBufferSource: the buffers used for a glowing entity. Vertices go to the normal
// buffers and, for entity render types, also into the outline pass in the outline colour (the team colour).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource bufferSource;
    private int r = 255, g = 255, b = 255, a = 255;

    public OutlineBufferSource(MultiBufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public void setColor(int red, int green, int blue, int alpha) {
        r = red;
        g = green;
        b = blue;
        a = alpha;
    }

    /** The outline colour as 0xRRGGBB. */
    public int color() {
        return r << 16 | g << 8 | b;
    }

    /** The buffers this outline source draws the normal pass into. */
    public MultiBufferSource bufferSource() {
        return bufferSource;
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        if (renderType.isOutline()) {
            return outlineBuffer(renderType);
        }
        VertexConsumer main = bufferSource.getBuffer(renderType);
        return renderType.outline().<VertexConsumer>map(outline -> new Tee(main, outlineBuffer(outline))).orElse(main);
    }

    private VertexConsumer outlineBuffer(RenderType outline) {
        // Outline vertices go into the same wrapped buffers rather than a separate outline buffer
        // source as in Minecraft. The outline colour replaces vertex colour only when that buffer
        // is a RecordingBufferSource batch, whereas Minecraft writes the team colour into every
        // outline vertex.
        VertexConsumer vc = bufferSource.getBuffer(outline);
        if (vc instanceof RecordingBufferSource.Batch batch) {
            batch.forceColor(r, g, b, a);
        }
        return vc;
    }

    private record Tee(VertexConsumer first, VertexConsumer second) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            first.addVertex(x, y, z);
            second.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            first.setColor(red, green, blue, alpha);
            second.setColor(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            first.setUv(u, v);
            second.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            first.setUv1(u, v);
            second.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            first.setUv2(u, v);
            second.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            first.setNormal(x, y, z);
            second.setNormal(x, y, z);
            return this;
        }
    }
}
