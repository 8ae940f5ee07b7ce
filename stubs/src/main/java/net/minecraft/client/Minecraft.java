// Stand-in for Minecraft's Minecraft (the client): the local player and level, the open screen, options, font,
// renderers; init() runs the client's registration events once the mods are loaded.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.noiilive.hahueuh.api.AbilityRegistry;
import net.noiilive.hahueuh.api.event.RegisterAbilitiesEvent;

public class Minecraft {
    /** The GUI size every screen is laid out for. */
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;
    private static final Minecraft INSTANCE = new Minecraft();
    private static boolean initialized;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(font);
    /** The name of the player this client plays, used to label what it shows. */
    String userName = "client";

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Once, after the mods are loaded: key mappings and entity renderers are registered on the mod buses and the
     * renderers built, then the abilities are registered (RegisterAbilitiesEvent on the mod buses).
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Minecraft mc = INSTANCE;
        ModLoader.postModBusEvent(new RegisterKeyMappingsEvent(mc.options));
        EntityRenderersEvent.RegisterRenderers renderers = ModLoader.postModBusEvent(new EntityRenderersEvent.RegisterRenderers());
        mc.entityRenderDispatcher.createRenderers(renderers.providers());
        AbilityRegistry.clear();
        ModLoader.postModBusEvent(new RegisterAbilitiesEvent());
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public String getUserName() {
        return userName;
    }

    /** Prints a line of what this client shows, labelled with the player's name. */
    public void out(String line) {
        MinecraftServer.out("[" + userName + "] " + line);
    }

    /** Shows a screen (null: back to the game): the old one is told it was removed, the new one is laid out. */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (old != null && newScreen != old) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
        if (screen == newScreen) {
            out("screen: " + (newScreen == null ? "none" : newScreen.getTitle().getString()));
        }
    }

    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }

    /** The vanilla keys this client handles itself each tick. */
    void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
            out("camera: " + options.getCameraType().name().toLowerCase(java.util.Locale.ROOT));
        }
        while (options.keyHideGui.consumeClick()) {
            options.hideGui = !options.hideGui;
            out("hide gui: " + options.hideGui);
        }
    }

    /** Leaves the world: the screen is closed and the player and level are dropped. */
    void clearClientLevel() {
        if (screen != null) {
            Screen old = screen;
            screen = null;
            old.removed();
        }
        player = null;
        level = null;
    }
}
