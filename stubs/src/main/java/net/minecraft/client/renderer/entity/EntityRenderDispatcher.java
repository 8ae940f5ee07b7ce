// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type (registered ones, the player
// renderer, and a plain box for the rest), and the camera they face.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Font font;
    private PlayerRenderer playerRenderer;
    private MobBoxRenderer boxRenderer;
    public Camera camera;

    public EntityRenderDispatcher(Font font) {
        this.font = font;
    }

    /** Builds every renderer from the providers mods registered, plus the built-in ones. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, font);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderer = new PlayerRenderer(context);
        boxRenderer = new MobBoxRenderer(context);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Every player shares one renderer here, while Minecraft picks a player renderer by the
        // skin's model type.
        if (entity instanceof AbstractClientPlayer) {
            return (EntityRenderer<? super T>) playerRenderer();
        }
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        if (renderer != null) {
            return (EntityRenderer<? super T>) renderer;
        }
        // A type with no registered renderer falls back to a lazily built box here; Minecraft has
        // a renderer for every entity type.
        if (boxRenderer == null) createRenderers(Map.of());
        return (EntityRenderer<? super T>) (EntityRenderer<?>) boxRenderer;
    }

    public PlayerRenderer playerRenderer() {
        if (playerRenderer == null) createRenderers(Map.of());
        return playerRenderer;
    }

    public boolean hasRegisteredRenderer(EntityType<?> type) {
        return renderers.containsKey(type);
    }

    /**
     * Only translates and calls the renderer; Minecraft's dispatcher also applies the renderer's
     * offset and draws shadows, fire and debug hitboxes.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, pose, buffer, packedLight);
        pose.popPose();
    }

    public Entity cameraEntity() {
        return camera == null ? null : camera.getEntity();
    }

    /** The camera's rotation, used to turn labels and billboards toward the viewer. */
    public Quaternionf cameraOrientation() {
        return camera == null ? new Quaternionf() : camera.rotation();
    }

    public double distanceToSqr(Entity entity) {
        return distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
    }

    public double distanceToSqr(double x, double y, double z) {
        return camera == null ? 0 : camera.getPosition().distanceToSqr(x, y, z);
    }
}
