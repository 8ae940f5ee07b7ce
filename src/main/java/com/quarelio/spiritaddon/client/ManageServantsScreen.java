/*
 * A client screen over a servant list that the server pushes. updateEntries replaces the list and
 * render draws the rows, scrollbar and a detail card for the selected entry. Mouse clicks and the
 * wheel change the selection and scroll, and the mode and distance buttons send
 * ServantManagementPayload actions carrying the selected UUID and the local distance. Selection is
 * kept as both an index and a UUID. selectIndex updates both, reloads the distance, brings the row
 * into view and re-enables the buttons. tick and removed report to the server that the screen is
 * still open or has closed.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.ServantListSync;
import com.quarelio.spiritaddon.ServitudeRules;
import com.quarelio.spiritaddon.network.ServantManagementPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Seven Sins: Manage Servants.
 *
 * <p>A slim list of servants on the left, each shown by name and mode, and a detail
 * card on the right for the selected servant: mode buttons, follow distance and gear.</p>
 *
 * <p>The list is only ever replaced from {@link #updateEntries}; while open the screen
 * sends a keepalive to the server every 40 ticks.</p>
 */
public final class ManageServantsScreen extends Screen {
    /**
     * Layout in GUI pixels relative to the panel's top-left corner; DETAIL_X works out to 10 + 168
     * + 10 = 188.
     */
    private static final int PANEL_W = 420;
    private static final int PANEL_H = 236;
    private static final int LIST_X = 10;
    private static final int LIST_Y = 28;
    private static final int LIST_W = 168;
    private static final int ROW_H = 20;
    private static final int VISIBLE_ROWS = 8;
    private static final int DETAIL_X = LIST_X + LIST_W + 10;

    /**
     * Colours are ARGB, with alpha in the top byte.
     */
    private static final int PANEL_COLOR = 0xF216161C;
    private static final int PANEL_EDGE = 0xFF8A7A62;
    private static final int DIM = 0xC008080A;
    private static final int ROW_IDLE = 0xFF24242C;
    private static final int ROW_HOVER = 0xFF32323C;
    private static final int ROW_SELECTED = 0xFF3A3428;
    private static final int TEXT = 0xFFE8E4DC;
    private static final int MUTED = 0xFF9A958C;

    private List<ServantListSync.Entry> entries;
    /**
     * -1 means no servant is selected.
     */
    private int selected = -1;
    /** The UUID of the selected servant, so selection tracks by identity, not index. */
    private UUID selectedId;
    /** Index of the first visible row (for lists longer than {@link #VISIBLE_ROWS}). */
    private int scroll;
    /**
     * Recomputed on every render, so the hover shading follows the mouse.
     */
    private int hovered = -1;

    /**
     * Local follow distance for the selected servant; the buttons stop it at 50 and 100.
     */
    private int distance = 75;

    private boolean waitingForData;
    /** Ticks until the next keepalive is sent to the server. */
    private int keepalive;

    private Button wanderBtn;
    private Button followBtn;
    private Button minusBtn;
    private Button plusBtn;

    public ManageServantsScreen(List<ServantListSync.Entry> entries) {
        super(Component.translatable("spiritaddon.gui.manage_servants"));
        // Copied into a new list that this screen owns.
        this.entries = new ArrayList<>(entries);
    }

    /** Opened before the server's first push lands: shows a loading line instead of "none". */
    public ManageServantsScreen() {
        this(List.of());
        this.waitingForData = true;
    }

    private int left() {
        return (this.width - PANEL_W) / 2;
    }

    private int top() {
        return (this.height - PANEL_H) / 2;
    }

    @Override
    protected void init() {
        super.init();
        // When data is already present, the first servant is selected automatically.
        if (!this.entries.isEmpty() && this.selected < 0) {
            selectIndex(0);
        }

        int l = left();
        int t = top();

        int btnY = t + 92;
        this.wanderBtn = addRenderableWidget(Button.builder(Component.translatable("spiritaddon.gui.servant_wander"),
                        b -> send(1))
                .bounds(l + DETAIL_X, btnY, 100, 20).build());
        this.followBtn = addRenderableWidget(Button.builder(Component.translatable("spiritaddon.gui.servant_follow"),
                        b -> send(2))
                .bounds(l + DETAIL_X + 106, btnY, 100, 20).build());

        this.minusBtn = addRenderableWidget(Button.builder(Component.literal("-"),
                        b -> bumpDistance(-5))
                .bounds(l + DETAIL_X, t + 136, 20, 20).build());
        this.plusBtn = addRenderableWidget(Button.builder(Component.literal("+"),
                        b -> bumpDistance(5))
                .bounds(l + DETAIL_X + 186, t + 136, 20, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("spiritaddon.gui.close"), b -> onClose())
                .bounds(l + PANEL_W / 2 - 40, t + PANEL_H - 28, 80, 20).build());

        // init recreates the buttons, so their enabled state has to be applied again.
        refreshButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // The counter is decremented before the test: from 0 it reaches -1 and sends, then sends
        // again every 40 ticks.
        if (--this.keepalive > 0) return;
        this.keepalive = 40; // 2s keepalive
        PacketDistributor.sendToServer(new ServantManagementPayload(ServantManagementPayload.ACTION_UI_KEEPALIVE, null, 0));
    }

    @Override
    public void removed() {
        super.removed();
        // Runs whenever this screen is replaced or closed, telling the server the UI is gone.
        PacketDistributor.sendToServer(new ServantManagementPayload(ServantManagementPayload.ACTION_UI_CLOSED, null, 0));
    }

    /** Replaces the whole list, keeping the selection on the same UUID. */
    public void updateEntries(List<ServantListSync.Entry> updated) {
        this.entries = new ArrayList<>(updated);
        this.waitingForData = false;

        int next = -1;
        if (this.selectedId != null) {
            for (int i = 0; i < this.entries.size(); i++) {
                if (this.entries.get(i).id().equals(this.selectedId)) {
                    next = i;
                    break;
                }
            }
        }
        // If the selected UUID is gone, the same index is kept but clamped: with index 5 and a new
        // size of 3 it becomes 2, and with no selection (-1) it becomes 0.
        if (next < 0 && !this.entries.isEmpty()) {
            next = Math.min(Math.max(this.selected, 0), this.entries.size() - 1);
        }
        if (next >= 0) {
            // The same servant keeps an unsent local distance change; another one loads its own.
            boolean same = this.entries.get(next).id().equals(this.selectedId);
            // selectIndex reloads the distance from the entry, so it is saved here and restored
            // when the same servant stays selected.
            int local = this.distance;
            selectIndex(next);
            if (same) this.distance = local;
        } else {
            this.selected = -1;
            this.selectedId = null;
        }
        clampScroll();
        refreshButtons();
    }

    private void selectIndex(int i) {
        this.selected = i;
        ServantListSync.Entry entry = this.entries.get(i);
        this.selectedId = entry.id();
        // Server values pass through the same clamp as the local buttons.
        this.distance = ServitudeRules.clampFollowDistance(entry.distance());
        if (this.selected < this.scroll) this.scroll = this.selected;
        // Brings the row into view: with scroll 0, selecting index 9 sets scroll to 2, so rows 2
        // to 9 show.
        if (this.selected >= this.scroll + VISIBLE_ROWS) this.scroll = this.selected - VISIBLE_ROWS + 1;
        clampScroll();
        refreshButtons();
    }

    private void refreshButtons() {
        boolean on = this.selected >= 0 && this.selected < this.entries.size();
        if (this.wanderBtn != null) this.wanderBtn.active = on;
        if (this.followBtn != null) this.followBtn.active = on;
        // Minus is disabled at 50 or below and plus at 100 or above.
        if (this.minusBtn != null) this.minusBtn.active = on && this.distance > 50;
        if (this.plusBtn != null) this.plusBtn.active = on && this.distance < 100;
    }

    /**
     * Changing the distance of a servant in FOLLOW mode sends the new distance right away.
     */
    private void bumpDistance(int delta) {
        this.distance = ServitudeRules.clampFollowDistance(this.distance + delta);
        refreshButtons();
        // For a servant not in FOLLOW mode only the local value changes; it reaches the server
        // with the next mode button, because every payload carries the distance.
        if (this.selected >= 0 && this.selected < this.entries.size()
                && "FOLLOW".equalsIgnoreCase(this.entries.get(this.selected).mode())) {
            send(3);
        }
    }

    private void send(int action) {
        if (this.selected < 0 || this.selected >= this.entries.size()) return;
        ServantListSync.Entry entry = this.entries.get(this.selected);
        PacketDistributor.sendToServer(new ServantManagementPayload(action, entry.id(), this.distance));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen with the dim layer, then a rectangle one pixel larger than the
        // panel, then the panel inside it, leaving a one-pixel border. Last comes a one-pixel
        // divider 8 pixels left of the detail column.
        g.fill(0, 0, this.width, this.height, DIM);
        int l = left();
        int t = top();
        g.fill(l - 1, t - 1, l + PANEL_W + 1, t + PANEL_H + 1, PANEL_EDGE);
        g.fill(l, t, l + PANEL_W, t + PANEL_H, PANEL_COLOR);
        g.fill(l + DETAIL_X - 8, t + LIST_Y - 4, l + DETAIL_X - 7, t + PANEL_H - 36, 0xFF3A3A42);
    }

    /** No blur; {@link #renderBackground} draws its own dim layer. */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and the buttons, so the text below goes on top.
        super.render(g, mouseX, mouseY, partialTick);

        int l = left();
        int t = top();

        g.drawCenteredString(this.font, this.title, this.width / 2, t + 8, TEXT);
        g.drawString(this.font, Component.translatable("spiritaddon.gui.servants"), l + LIST_X, t + 16, MUTED, false);

        this.hovered = rowAt(mouseX, mouseY);
        int listTop = t + LIST_Y;
        int listBottom = listTop + VISIBLE_ROWS * ROW_H;
        // The scissor keeps rows and long names inside the list box.
        g.enableScissor(l + LIST_X, listTop, l + LIST_X + LIST_W, listBottom);
        if (this.entries.isEmpty()) {
            String empty = this.waitingForData ? "spiritaddon.gui.servants_loading" : "spiritaddon.gui.servants_empty";
            g.drawString(this.font, Component.translatable(empty), l + LIST_X + 4, listTop + 8, MUTED, false);
        } else {
            int start = this.scroll;
            int end = Math.min(this.entries.size(), this.scroll + VISIBLE_ROWS);
            for (int i = start; i < end; i++) {
                int y = listTop + (i - start) * ROW_H;
                int bg = i == this.selected ? ROW_SELECTED : i == this.hovered ? ROW_HOVER : ROW_IDLE;
                g.fill(l + LIST_X, y, l + LIST_X + LIST_W, y + ROW_H - 1, bg);

                ServantListSync.Entry entry = this.entries.get(i);
                // The name gets LIST_W - 52 pixels, leaving room for the mode tag at LIST_W - 28.
                String label = clip(entry.name(), LIST_W - 52);
                g.drawString(this.font, label, l + LIST_X + 4, y + 6, TEXT, false);

                // Any mode other than FOLLOW is shown as WND.
                String mode = "FOLLOW".equalsIgnoreCase(entry.mode()) ? "FLW" : "WND";
                int modeColor = "FOLLOW".equalsIgnoreCase(entry.mode()) ? 0xFFC8B48A : MUTED;
                g.drawString(this.font, mode, l + LIST_X + LIST_W - 28, y + 6, modeColor, false);
            }
        }
        g.disableScissor();

        if (this.entries.size() > VISIBLE_ROWS) {
            int trackX = l + LIST_X + LIST_W + 2;
            int trackH = VISIBLE_ROWS * ROW_H;
            g.fill(trackX, listTop, trackX + 3, listTop + trackH, 0xFF1C1C22);
            // The thumb size is in proportion to the part of the list shown: 20 entries give 160 *
            // 8 / 20 = 64 pixels, with a floor of 12.
            int thumbH = Math.max(12, trackH * VISIBLE_ROWS / this.entries.size());
            int maxScroll = Math.max(1, this.entries.size() - VISIBLE_ROWS);
            // Example: with 20 entries, scroll 12 of a maximum 12 puts the thumb at listTop + 96,
            // the bottom of the track.
            int thumbY = listTop + (trackH - thumbH) * this.scroll / maxScroll;
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, PANEL_EDGE);
        }

        if (this.selected >= 0 && this.selected < this.entries.size()) {
            ServantListSync.Entry entry = this.entries.get(this.selected);
            g.drawString(this.font, clip(entry.name(), 210), l + DETAIL_X, t + LIST_Y, TEXT, false);
            g.drawString(this.font, Component.translatable("spiritaddon.gui.servant_mode", prettyMode(entry.mode())),
                    l + DETAIL_X, t + LIST_Y + 16, MUTED, false);

            g.drawString(this.font, Component.translatable("spiritaddon.gui.servant_distance"), l + DETAIL_X, t + 76, MUTED, false);
            // Centred at 103, between the minus button at DETAIL_X and the plus button ending at
            // DETAIL_X + 206.
            g.drawCenteredString(this.font, Integer.toString(this.distance), l + DETAIL_X + 103, t + 141, TEXT);

            g.drawString(this.font, Component.translatable("spiritaddon.gui.servant_gear"), l + DETAIL_X, t + 162, MUTED, false);
            if (entry.inventory().isEmpty()) {
                g.drawString(this.font, Component.translatable("spiritaddon.gui.servant_gear_empty"), l + DETAIL_X, t + 176, 0xFF666666, false);
            } else {
                // Shows at most two gear lines; with 5 items it shows 2 lines and then a "more"
                // line with a count of 3.
                int shown = Math.min(2, entry.inventory().size());
                for (int i = 0; i < shown; i++) {
                    String line = clip(entry.inventory().get(i), 210);
                    g.drawString(this.font, line, l + DETAIL_X, t + 176 + i * 10, TEXT, false);
                }
                if (entry.inventory().size() > shown) {
                    g.drawString(this.font, Component.translatable("spiritaddon.gui.servant_gear_more",
                            entry.inventory().size() - shown), l + DETAIL_X, t + 176 + shown * 10, MUTED, false);
                }
            }
        } else if (!this.waitingForData) {
            g.drawString(this.font, Component.translatable("spiritaddon.gui.servants_pick"), l + DETAIL_X, t + 40, MUTED, false);
        }
    }

    /** Ellipsis-clips {@code text} to {@code maxWidth} pixels. */
    private String clip(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int budget = maxWidth - this.font.width(ellipsis);
        if (budget <= 0) return ellipsis;
        // The text shrinks one character at a time from the end until it fits in the budget left
        // after the ellipsis.
        int end = text.length();
        while (end > 0 && this.font.width(text.substring(0, end)) > budget) end--;
        return text.substring(0, Math.max(0, end)) + ellipsis;
    }

    private static String prettyMode(String mode) {
        return "FOLLOW".equalsIgnoreCase(mode) ? "Follow" : "Wander";
    }

    private int rowAt(double mouseX, double mouseY) {
        int l = left();
        int t = top();
        int listTop = t + LIST_Y;
        if (mouseX < l + LIST_X || mouseX >= l + LIST_X + LIST_W) return -1;
        if (mouseY < listTop || mouseY >= listTop + VISIBLE_ROWS * ROW_H) return -1;
        // The row is scroll plus the pixel offset divided by 20: 45 pixels down with scroll 3
        // gives row 5.
        int row = this.scroll + (int) ((mouseY - listTop) / ROW_H);
        return row >= 0 && row < this.entries.size() ? row : -1;
    }

    private void clampScroll() {
        // The largest scroll keeps the last visible page full; a list of 8 or fewer entries gives
        // 0.
        int max = Math.max(0, this.entries.size() - VISIBLE_ROWS);
        if (this.scroll > max) this.scroll = max;
        if (this.scroll < 0) this.scroll = 0;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button selects rows; a click on a row is consumed, and any other click
        // goes to the widgets.
        if (button == 0) {
            int row = rowAt(mouseX, mouseY);
            if (row >= 0) {
                selectIndex(row);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int l = left();
        int t = top();
        // The area is 6 pixels wider than the list, so the wheel also works over the scrollbar
        // track.
        if (mouseX >= l + LIST_X && mouseX <= l + LIST_X + LIST_W + 6
                && mouseY >= t + LIST_Y && mouseY <= t + LIST_Y + VISIBLE_ROWS * ROW_H) {
            // Wheel up scrolls back one row and wheel down forward one row; clampScroll then holds
            // it in range.
            if (scrollY > 0) this.scroll--;
            else if (scrollY < 0) this.scroll++;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open in singleplayer.
        return false;
    }

    @Override
    public void onClose() {
        // Closes to no screen rather than a parent; removed then sends the closed action.
        Minecraft.getInstance().setScreen(null);
    }
}
