// Stand-in for Minecraft's RenderType: a named way of drawing (shader state) with its texture; entity types
// also draw into the glow outline pass when the entity glows.
package net.minecraft.client.renderer;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final ResourceLocation FONT = ResourceLocation.withDefaultNamespace("textures/font/ascii.png");

    private final String name;
    private final ResourceLocation texture;
    private final boolean outline;
    private final boolean affectsOutline;

    private RenderType(String name, ResourceLocation texture, boolean outline, boolean affectsOutline) {
        this.name = name;
        this.texture = texture;
        this.outline = outline;
        this.affectsOutline = affectsOutline;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture, false, true);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture, false, true);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture, false, true);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture, false, true);
    }

    /** The glow-outline pass: only its silhouette is drawn, in the colour of the outline buffer. */
    public static RenderType outline(ResourceLocation texture) {
        return new RenderType("outline", texture, true, false);
    }

    public static RenderType text(ResourceLocation texture) {
        return new RenderType("text", texture, false, false);
    }

    public static RenderType textSeeThrough(ResourceLocation texture) {
        return new RenderType("text_see_through", texture, false, false);
    }

    static ResourceLocation fontTexture() {
        return FONT;
    }

    public String name() {
        return name;
    }

    public ResourceLocation texture() {
        return texture;
    }

    public boolean isOutline() {
        return outline;
    }

    /** The outline type this type also draws into when its entity glows. */
    public Optional<RenderType> outline() {
        return affectsOutline && texture != null ? Optional.of(outline(texture)) : Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType t && t.name.equals(name) && Objects.equals(t.texture, texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return name + "(" + texture + ")";
    }
}
