// Stand-in for Minecraft's GameRenderer: renders one frame — the world's entities through their renderers (with
// the outline buffers for glowing ones), the first-person arm, then the open screen — into recording buffers.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    /** The GUI frame being drawn, if any; the screen blur is drawn into it. */
    private GuiGraphics guiFrame;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Blurs what is drawn so far (the world and anything drawn before in this GUI frame). */
    public void processBlurEffect(float partialTick) {
        if (guiFrame != null) {
            guiFrame.blur();
        }
    }

    /** One entity's part of a frame: what it drew, its glow colour (-1 for none), whether RenderPlayerEvent.Pre cancelled it. */
    public record EntityDraw(Entity entity, RecordingBufferSource buffers, int outlineColor, boolean playerEventCancelled,
                             int poseDepthAfter) {
    }

    /** The first-person hand: what was drawn, or why nothing. */
    public record HandDraw(String state, RecordingBufferSource buffers) {
    }

    public record LevelFrame(Vec3 camera, CameraType cameraType, List<EntityDraw> entities, HandDraw hand) {
    }

    /** Renders the client level's entities as seen from the local player's camera. */
    public LevelFrame renderLevel(float partialTick) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return new LevelFrame(Vec3.ZERO, minecraft.options.getCameraType(), List.of(), null);
        }
        CameraType cameraType = minecraft.options.getCameraType();
        mainCamera.setup(player, !cameraType.isFirstPerson(), cameraType.isMirrored());
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.camera = mainCamera;
        Vec3 cam = mainCamera.getPosition();
        List<EntityDraw> draws = new ArrayList<>();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == player && !mainCamera.isDetached()) {
                continue;
            }
            RecordingBufferSource recording = new RecordingBufferSource();
            MultiBufferSource buffers = recording;
            int outline = -1;
            if (minecraft.shouldEntityAppearGlowing(entity)) {
                OutlineBufferSource outlineBuffers = new OutlineBufferSource(recording);
                outline = entity.getTeamColor() & 0xFFFFFF;
                outlineBuffers.setColor(outline >> 16 & 0xFF, outline >> 8 & 0xFF, outline & 0xFF, 255);
                buffers = outlineBuffers;
            }
            PoseStack pose = new PoseStack();
            double x = lerp(partialTick, entity.xo, entity.getX()) - cam.x;
            double y = lerp(partialTick, entity.yo, entity.getY()) - cam.y;
            double z = lerp(partialTick, entity.zo, entity.getZ()) - cam.z;
            dispatcher.render(entity, x, y, z, entity.getYRot(), partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
            boolean cancelled = entity instanceof AbstractClientPlayer && dispatcher.playerRenderer().lastCancelled();
            draws.add(new EntityDraw(entity, recording, outline, cancelled, pose.depth()));
        }
        HandDraw hand = null;
        if (!mainCamera.isDetached() && !minecraft.options.hideGui) {
            RecordingBufferSource recording = new RecordingBufferSource();
            ItemStack held = player.getMainHandItem();
            if (!held.isEmpty()) {
                hand = new HandDraw("holding " + held.getHoverName().getString(), recording);
            } else if (player.isInvisible()) {
                hand = new HandDraw("arm not drawn (invisible)", recording);
            } else {
                boolean drawn = dispatcher.playerRenderer().renderHand(new PoseStack(), recording, LightTexture.FULL_BRIGHT, player, player.getMainArm());
                hand = new HandDraw(drawn ? "arm drawn" : "arm hidden (RenderArmEvent cancelled)", recording);
            }
        }
        return new LevelFrame(cam, cameraType, draws, hand);
    }

    /** Renders the open screen into a fresh recording GUI frame. */
    public GuiGraphics renderGui(int mouseX, int mouseY, float partialTick) {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (minecraft.screen != null) {
            guiFrame = graphics;
            try {
                minecraft.screen.render(graphics, mouseX, mouseY, partialTick);
            } finally {
                guiFrame = null;
            }
        }
        return graphics;
    }

    private static double lerp(float delta, double from, double to) {
        return from + (to - from) * delta;
    }
}
