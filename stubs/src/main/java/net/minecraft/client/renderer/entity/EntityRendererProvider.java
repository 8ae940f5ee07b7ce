// Stand-in for Minecraft's EntityRendererProvider: a factory for an entity type's renderer, with the context
// renderers are built in.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.font = font;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public Font getFont() {
            return font;
        }

        /**
         * Reads layers from LayerDefinitions, not from a model set loaded with resources as
         * Minecraft's context does.
         */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return LayerDefinitions.bake(layer);
        }
    }
}
