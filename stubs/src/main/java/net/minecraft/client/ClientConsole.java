// Host part: the console's client lines (stand-in for a player at keyboard and screen): attach a client to one
// server player, tick it, press keys, use abilities, read and click the open screen, and render a frame; what the
// client shows is printed with the player's name.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.noiilive.hahueuh.api.Ability;
import net.noiilive.hahueuh.api.AbilityCooldowns;
import net.noiilive.hahueuh.api.AbilityRegistry;

public final class ClientConsole {
    private static final int SWING_DURATION = 6;
    private static final Map<String, Boolean> TEXTURES = new LinkedHashMap<>();
    private static final List<CustomPacketPayload> SENT = new ArrayList<>();
    /** Per connection, how many of its recorded payloads a client has already handled. */
    private static final Map<ServerGamePacketListenerImpl, Integer> HANDLED = new java.util.WeakHashMap<>();
    private static ClientPacketListener listener;
    private static int mouseX = -1, mouseY = -1;

    private ClientConsole() {
    }

    public static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    public static LocalPlayer player() {
        return Minecraft.getInstance().player;
    }

    public static boolean isAttached() {
        return listener != null;
    }

    /** Whether the client plays this server player (the same connection). */
    public static boolean attachedTo(ServerPlayer player) {
        return listener != null && player != null && player.connection == listener.serverConnection();
    }

    /** The server player the client is attached to, or null. */
    public static ServerPlayer attachedPlayer() {
        return listener == null ? null : listener.serverPlayer();
    }

    /** Every payload the client sent to the server since it was attached, in order. */
    public static List<CustomPacketPayload> sent() {
        return List.copyOf(SENT);
    }

    private static void out(String line) {
        Minecraft.getInstance().out(line);
    }

    // ---- connection ----

    /**
     * The `client NAME` line: the client now plays this player (replacing any earlier client). Payloads the server
     * sent this player while no client was attached are handled first, in order, as if the client had been there.
     */
    public static void attach(ServerPlayer player) {
        if (player.connection == null) {
            throw new IllegalArgumentException(player.getScoreboardName() + " is not connected");
        }
        if (!Minecraft.isInitialized()) {
            Minecraft.init();
        }
        boolean samePlayer = listener != null && listener.getLocalGameProfile().getId().equals(player.getUUID());
        detach();
        Minecraft mc = Minecraft.getInstance();
        mc.userName = player.getScoreboardName();
        ServerGamePacketListenerImpl connection = player.connection;
        ClientPacketListener client = new ClientPacketListener(mc, connection);
        listener = client;
        if (!samePlayer) {
            // Another player's client: it starts with no ability cooldowns of its own.
            SENT.clear();
            AbilityCooldowns.clearAll();
        }
        connection.client = client::handlePayload;
        connection.clientPackets = client::handlePacket;
        PacketDistributor.toServer = payload -> {
            SENT.add(payload);
            client.send(payload);
        };
        NetworkRegistry.attachmentSyncHandler = client::handleSyncAttachments;
        mouseX = mouseY = -1;
        client.syncEntities();
        List<CustomPacketPayload> missed = List.copyOf(connection.payloads.subList(
                Math.min(HANDLED.getOrDefault(connection, 0), connection.payloads.size()), connection.payloads.size()));
        HANDLED.put(connection, connection.payloads.size());
        out("client attached" + (missed.isEmpty() ? "" : " (handling " + missed.size() + " earlier payloads)"));
        for (CustomPacketPayload payload : missed) {
            client.handlePayload(payload);
        }
    }

    /** Disconnects the client: its screen closes and its level and player go away. */
    public static void detach() {
        if (listener == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ServerGamePacketListenerImpl connection = listener.serverConnection();
        HANDLED.put(connection, connection.payloads.size());
        connection.client = null;
        connection.clientPackets = null;
        // The connection is closing: what the closing screen still sends goes nowhere.
        PacketDistributor.toServer = payload -> { };
        mc.clearClientLevel();
        PacketDistributor.toServer = null;
        NetworkRegistry.attachmentSyncHandler = p -> { };
        listener = null;
    }

    /**
     * One client tick, after the server tick: cooldowns count down, the level follows the server, then
     * ClientTickEvent.Pre, the screen's tick, the keys, the local player's own tick, and ClientTickEvent.Post.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        AbilityCooldowns.tick();
        if (listener != null && !listener.syncEntities()) {
            out("disconnected");
            detach();
        }
        if (mc.player != null) {
            // The camera follows the player between frames too, as each frame sets it up.
            CameraType camera = mc.options.getCameraType();
            mc.gameRenderer.getMainCamera().setup(mc.player, !camera.isFirstPerson(), camera.isMirrored());
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (mc.screen != null) {
            mc.screen.tick();
        }
        mc.handleKeybinds();
        LocalPlayer player = mc.player;
        if (player != null) {
            player.tickCount++;
            if (player.swinging) {
                if (++player.swingTime >= SWING_DURATION) {
                    player.swinging = false;
                    player.swingTime = 0;
                }
            } else {
                player.swingTime = 0;
            }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // ---- keys and abilities ----

    /** Presses a registered key mapping once; the game reads it on the next tick. */
    public static boolean key(String mappingName) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.getName().equals(mappingName)) {
                mapping.click();
                out("key: " + mappingName);
                return true;
            }
        }
        out("key: no key mapping " + mappingName);
        return false;
    }

    /**
     * Uses an ability as its key does: an unavailable ability does nothing; an available one runs its activation
     * (which checks its own cooldown, as the abilities' handlers do).
     */
    public static boolean ability(ResourceLocation id) {
        Ability ability = AbilityRegistry.get(id).orElse(null);
        if (ability == null) {
            out("ability " + id + ": no such ability");
            return false;
        }
        String name = ability.name().getString();
        if (Minecraft.getInstance().player == null) {
            out("ability " + name + ": not in a world");
            return false;
        }
        if (!ability.isAvailable()) {
            out("ability " + name + ": not available");
            return false;
        }
        int cooldownBefore = AbilityCooldowns.remainingTicks(ability.cooldownId());
        if (cooldownBefore > 0) {
            out("ability " + name + ": on cooldown (" + seconds(cooldownBefore) + " left)");
        }
        int before = SENT.size();
        out("ability " + name + ": activated");
        ability.activate();
        if (SENT.size() == before) {
            out("ability " + name + ": nothing sent");
        }
        int cooldownAfter = AbilityCooldowns.remainingTicks(ability.cooldownId());
        if (cooldownAfter > 0 && cooldownAfter != cooldownBefore) {
            out("ability " + name + ": cooldown " + seconds(cooldownAfter));
        }
        return true;
    }

    private static String seconds(long ticks) {
        return String.format(Locale.ROOT, "%.1fs", ticks / 20.0);
    }

    /** The client side of a left click at empty air: the local player swings and LeftClickEmpty is posted. */
    public static void leftClickAir() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            out("attack air: not in a world");
            return;
        }
        swing();
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
    }

    /** The client side of any left click (the game swings the local player after each attack, as at air). */
    public static void swing() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        player.swing(InteractionHand.MAIN_HAND);
        player.swingTime = -1;
    }

    // ---- screens ----

    /** Prints the open screen: its title, each widget, and the text it drew in a fresh frame. */
    public static void screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            out("screen: none");
            return;
        }
        GuiGraphics frame = Minecraft.getInstance().gameRenderer.renderGui(mouseX, mouseY, 1.0F);
        out("screen: " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        for (GuiEventListener child : screen.children()) {
            out("  " + describe(child));
        }
        List<GuiGraphics.Op> ops = frame.ops();
        for (int i = 0; i < ops.size(); i++) {
            GuiGraphics.Op op = ops.get(i);
            if (op.kind() == GuiGraphics.Kind.TEXT && op.owner() == null) {
                String covered = frame.coveredBy(i);
                out("  text \"" + op.text() + "\" at " + op.x() + "," + op.y()
                        + (op.clipped() ? " (clipped)" : "") + (covered != null ? " (under " + covered + ")" : ""));
            } else if (op.kind() == GuiGraphics.Kind.TOOLTIP) {
                out("  tooltip \"" + op.text() + "\"");
            }
        }
    }

    /** The recorded GUI frame of the open screen, drawn now with the current mouse position. */
    public static GuiGraphics renderScreen() {
        return Minecraft.getInstance().gameRenderer.renderGui(mouseX, mouseY, 1.0F);
    }

    private static String describe(GuiEventListener child) {
        if (child instanceof EditBox box) {
            return "text box \"" + box.getMessage().getString() + "\" value \"" + box.getValue() + "\""
                    + (box.getHint() != null ? " hint \"" + box.getHint().getString() + "\"" : "")
                    + (box.isFocused() ? " focused" : "") + (box.active ? "" : " inactive") + (box.visible ? "" : " hidden");
        }
        if (child instanceof AbstractWidget widget) {
            String kind = widget instanceof Button ? "button" : widget.getClass().getSimpleName();
            return kind + " \"" + widget.getMessage().getString() + "\"" + (widget.active ? "" : " inactive")
                    + (widget.visible ? "" : " hidden");
        }
        return child.getClass().getSimpleName();
    }

    private static List<String> labels(AbstractWidget widget) {
        List<String> labels = new ArrayList<>();
        labels.add(widget.getMessage().getString());
        if (widget instanceof EditBox box) {
            if (box.getHint() != null) labels.add(box.getHint().getString());
            labels.add(box.getValue());
        }
        return labels;
    }

    /** The widget whose label is {@code label}: exact match first, then ignoring case, then containing it. */
    private static AbstractWidget findWidget(Screen screen, String label) {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) widgets.add(widget);
        }
        for (int pass = 0; pass < 3; pass++) {
            for (AbstractWidget widget : widgets) {
                for (String text : labels(widget)) {
                    if (text.isEmpty()) continue;
                    boolean match = switch (pass) {
                        case 0 -> text.equals(label);
                        case 1 -> text.equalsIgnoreCase(label);
                        default -> text.toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT));
                    };
                    if (match) return widget;
                }
            }
        }
        return null;
    }

    /** Text the screen drew itself that matches {@code label} (exact, then containing it). */
    private static GuiGraphics.Op findText(GuiGraphics frame, String label) {
        for (int pass = 0; pass < 2; pass++) {
            for (GuiGraphics.Op op : frame.ops()) {
                if (op.kind() != GuiGraphics.Kind.TEXT || op.owner() != null || op.clipped()) continue;
                boolean match = pass == 0 ? op.text().equalsIgnoreCase(label)
                        : op.text().toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT));
                if (match) return op;
            }
        }
        return null;
    }

    /** Moves the mouse over the widget or drawn text labelled {@code label}; false when nothing matches. */
    private static boolean pointAt(Screen screen, String label, String action) {
        AbstractWidget widget = findWidget(screen, label);
        if (widget != null) {
            if (!widget.visible) {
                out(action + ": \"" + label + "\" is hidden");
                return false;
            }
            mouseX = widget.getX() + widget.getWidth() / 2;
            mouseY = widget.getY() + widget.getHeight() / 2;
            if (!widget.active) {
                out(action + ": \"" + widget.getMessage().getString() + "\" is inactive");
                return false;
            }
            out(action + ": \"" + widget.getMessage().getString() + "\"");
            return true;
        }
        GuiGraphics.Op text = findText(renderScreen(), label);
        if (text != null) {
            mouseX = text.x() + 1;
            mouseY = text.y() + 1;
            out(action + ": text \"" + text.text() + "\"");
            return true;
        }
        out(action + ": nothing labelled \"" + label + "\"");
        return false;
    }

    /** Clicks the widget (or the drawn text) labelled {@code label} with the left mouse button. */
    public static boolean click(String label) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            out("click: no screen open");
            return false;
        }
        if (!pointAt(screen, label, "click")) {
            return false;
        }
        screen.mouseClicked(mouseX, mouseY, 0);
        return true;
    }

    /** Moves the mouse over the widget or text labelled {@code label} and prints the screen (tooltips show). */
    public static boolean hover(String label) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            out("hover: no screen open");
            return false;
        }
        AbstractWidget widget = findWidget(screen, label);
        boolean found = widget != null ? pointAtAny(widget) : pointAt(screen, label, "hover");
        if (found) screen();
        return found;
    }

    private static boolean pointAtAny(AbstractWidget widget) {
        mouseX = widget.getX() + widget.getWidth() / 2;
        mouseY = widget.getY() + widget.getHeight() / 2;
        out("hover: \"" + widget.getMessage().getString() + "\"");
        return true;
    }

    /** Turns the mouse wheel over the widget or text labelled {@code label} (positive: up). */
    public static boolean scroll(String label, double amount) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            out("scroll: no screen open");
            return false;
        }
        if (!pointAt(screen, label, "scroll")) {
            return false;
        }
        screen.mouseScrolled(mouseX, mouseY, 0, amount);
        return true;
    }

    private static EditBox targetBox(Screen screen) {
        if (screen.getFocused() instanceof EditBox box) {
            return box;
        }
        for (GuiEventListener child : screen.children()) {
            if (child instanceof EditBox box && box.visible && box.active) return box;
        }
        return null;
    }

    /** Types text into the focused text box (or the first one), a character at a time. */
    public static boolean type(String text) {
        Screen screen = Minecraft.getInstance().screen;
        EditBox box = screen == null ? null : targetBox(screen);
        if (box == null) {
            out("type: no text box");
            return false;
        }
        screen.setFocused(box);
        for (char c : text.toCharArray()) {
            screen.charTyped(c, 0);
        }
        out("type: \"" + text + "\" into \"" + box.getMessage().getString() + "\": value \"" + box.getValue() + "\"");
        return true;
    }

    /** Empties the focused text box (or the first one) with backspace. */
    public static boolean clearText() {
        Screen screen = Minecraft.getInstance().screen;
        EditBox box = screen == null ? null : targetBox(screen);
        if (box == null) {
            out("clear: no text box");
            return false;
        }
        screen.setFocused(box);
        for (int i = box.getValue().length(); i > 0; i--) {
            screen.keyPressed(259, 0, 0);
        }
        out("clear: \"" + box.getMessage().getString() + "\": value \"" + box.getValue() + "\"");
        return true;
    }

    /** Closes the open screen as its close action does. */
    public static void close() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            out("close: no screen open");
            return;
        }
        screen.onClose();
    }

    /** Opens a mod's config screen (its IConfigScreenFactory), over the open screen. */
    public static boolean openConfig(String modId) {
        for (ModContainer mod : ModLoader.mods()) {
            if (mod.getModId().equals(modId)) {
                IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class).orElse(null);
                if (factory == null) {
                    out("config: " + modId + " has no config screen");
                    return false;
                }
                Minecraft mc = Minecraft.getInstance();
                mc.setScreen(factory.createScreen(mod, mc.screen));
                return true;
            }
        }
        out("config: no mod " + modId);
        return false;
    }

    // ---- world frame ----

    /** Renders one frame and prints, per entity, what it drew; then the first-person hand and new particles. */
    public static GameRenderer.LevelFrame render() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            out("render: not in a world");
            return null;
        }
        GameRenderer.LevelFrame frame = mc.gameRenderer.renderLevel(1.0F);
        Vec3 cam = frame.camera();
        out("frame: camera " + frame.cameraType().name().toLowerCase(Locale.ROOT) + " at " + pos(cam.x, cam.y, cam.z));
        for (GameRenderer.EntityDraw draw : frame.entities()) {
            Entity e = draw.entity();
            StringBuilder head = new StringBuilder("  #" + e.getId() + " " + e.getType() + " \"" + e.getDisplayName().getString()
                    + "\" at " + pos(e.getX(), e.getY(), e.getZ()));
            if (e == mc.player) head.append(" (you)");
            if (e instanceof LivingEntity living && living.getScale() != 1.0F) {
                head.append(String.format(Locale.ROOT, " scale %.2f (%.2f m tall)", living.getScale(), e.getBbHeight()));
            }
            // The model takes the riding pose when its vehicle says riders sit (LivingEntityRenderer's shouldSit).
            if (e.getVehicle() != null) head.append(" riding #").append(e.getVehicle().getId())
                    .append(e.getVehicle().shouldRiderSit() ? " sitting" : " standing");
            if (e.isInvisible()) head.append(" invisible");
            if (draw.outlineColor() >= 0) head.append(String.format(" glowing #%06X", draw.outlineColor()));
            out(head.toString());
            if (draw.playerEventCancelled()) {
                out("    RenderPlayerEvent.Pre cancelled: player model not drawn");
            }
            printBuffers(draw.buffers());
            if (draw.poseDepthAfter() != 0) {
                out("    pose stack left unbalanced (" + draw.poseDepthAfter() + ")");
            }
        }
        if (frame.hand() != null) {
            out("  first person: " + frame.hand().state());
            printBuffers(frame.hand().buffers());
        }
        printParticles(mc.level);
        return frame;
    }

    private static void printBuffers(RecordingBufferSource buffers) {
        if (buffers.isEmpty()) {
            out("    nothing drawn");
            return;
        }
        for (RecordingBufferSource.Batch batch : buffers.batches().values()) {
            RenderType type = batch.type();
            int[] c = batch.color();
            out("    " + type.name() + " " + type.texture() + ": " + batch.vertices() + " vertices"
                    + (c != null ? ", colour " + c[0] + "," + c[1] + "," + c[2] + "," + c[3] : "")
                    + " (texture " + (textureExists(type.texture()) ? "on the class path" : "not on the class path") + ")");
        }
        for (RecordingBufferSource.Text text : buffers.texts()) {
            out("    text \"" + text.text() + "\" (" + text.mode() + String.format(", colour #%08X", text.color())
                    + (text.background() != 0 ? String.format(", background #%08X", text.background()) : "") + ")");
        }
    }

    private static void printParticles(ClientLevel level) {
        Map<String, double[]> byType = new LinkedHashMap<>();
        for (ClientLevel.Particle p : level.takeParticles()) {
            double[] s = byType.computeIfAbsent(p.type(), k -> new double[] {0, Double.MAX_VALUE, -Double.MAX_VALUE,
                    Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE});
            s[0]++;
            s[1] = Math.min(s[1], p.x());
            s[2] = Math.max(s[2], p.x());
            s[3] = Math.min(s[3], p.y());
            s[4] = Math.max(s[4], p.y());
            s[5] = Math.min(s[5], p.z());
            s[6] = Math.max(s[6], p.z());
        }
        if (byType.isEmpty()) {
            out("  particles: none");
        }
        byType.forEach((type, s) -> out(String.format(Locale.ROOT,
                "  particles: %s x%d in x %.1f..%.1f, y %.1f..%.1f, z %.1f..%.1f", type, (int) s[0], s[1], s[2], s[3], s[4], s[5], s[6])));
    }

    private static String pos(double x, double y, double z) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z);
    }

    /** Whether the texture file is shipped on the class path (assets/NAMESPACE/PATH). */
    public static boolean textureExists(ResourceLocation texture) {
        if (texture == null) return false;
        return TEXTURES.computeIfAbsent(texture.toString(), k ->
                ClientConsole.class.getClassLoader().getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) != null);
    }
}
