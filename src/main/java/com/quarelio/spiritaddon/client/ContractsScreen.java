/*
 * A client screen for offering a contract to another player by name. The fields permanent, days
 * and page hold the real state. init builds every widget from them, and mode or page changes go
 * through clearAndInit, which keeps the typed text and rebuilds the screen. Up to four contracts
 * show per page. Clicking one builds a "spiritcontract offer" command string from the partner
 * name, contract id and duration, sends it through the player's connection, and returns to the
 * parent screen.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.ContractDefinition;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class ContractsScreen extends Screen {
    /**
     * Screen restored by Back, by onClose and after an offer is sent.
     */
    private final Screen parent;
    private EditBox partnerBox;
    private EditBox daysBox;
    /**
     * Decides which widgets init builds and which contracts visibleContracts returns; starts true,
     * so the screen opens in permanent mode with no day picker.
     */
    private boolean permanent = true;
    /**
     * Last saved day count; daysBox is recreated on every init and filled from this value, so it
     * survives rebuilds.
     */
    private int days = 7;
    /**
     * Zero-based page index with four contracts per page.
     */
    private int page = 0;

    public ContractsScreen(Screen parent) {
        super(Component.translatable("spiritaddon.contracts.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Left edge of a 400-pixel column centred on the screen, which every row lines up with.
        int left = this.width / 2 - 200;

        this.partnerBox = new EditBox(this.font, left, 34, 400, 20, Component.literal("Partner name"));
        this.partnerBox.setHint(Component.translatable("spiritaddon.gui.partner_hint"));
        this.addRenderableWidget(this.partnerBox);

        // Duration bar: [Permanent] [Temporary]
        this.addRenderableWidget(Button.builder(barLabel(true), b -> {
            this.permanent = true;
            // Page goes back to 0 because the length of the visible list changes with the mode, so
            // an old page index could point past its end.
            this.page = 0;
            clearAndInit();
        }).bounds(left, 72, 196, 24).build());
        this.addRenderableWidget(Button.builder(barLabel(false), b -> {
            this.permanent = false;
            this.page = 0;
            clearAndInit();
        }).bounds(left + 204, 72, 196, 24).build());

        int contractsY = 108;

        // Day picker only appears in temporary mode: - [days] +
        if (!this.permanent) {
            this.addRenderableWidget(Button.builder(Component.literal("-"), b -> {
                // Starts from the box's current text rather than the stored field, so a typed 10
                // becomes 9; never goes below 1.
                this.days = Math.max(1, parseDays() - 1);
                if (this.daysBox != null) this.daysBox.setValue(Integer.toString(this.days));
            }).bounds(left + 220, 104, 24, 20).build());

            this.daysBox = new EditBox(this.font, left + 248, 104, 64, 20,
                    Component.translatable("spiritaddon.gui.days"));
            this.daysBox.setValue(Integer.toString(this.days));
            // Accepts only digits, so no minus sign can be typed; the empty string is allowed so
            // the box can be cleared.
            this.daysBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
            // Six digits allow up to 999999, which parseDays clamps to 100000.
            this.daysBox.setMaxLength(6);
            this.addRenderableWidget(this.daysBox);

            this.addRenderableWidget(Button.builder(Component.literal("+"), b -> {
                this.days = Math.min(100000, parseDays() + 1);
                if (this.daysBox != null) this.daysBox.setValue(Integer.toString(this.days));
            }).bounds(left + 316, 104, 24, 20).build());
            // Contract rows move down from 108 to 136 to make room for the day-picker row at y
            // 104.
            contractsY = 136;
        } else {
            // A null box marks permanent mode for parseDays and clearAndInit.
            this.daysBox = null;
        }

        addContractButtons(left, contractsY);
        this.addRenderableWidget(Button.builder(Component.literal("Back"),
                b -> Minecraft.getInstance().setScreen(this.parent))
                .bounds(this.width / 2 - 50, this.height - 32, 100, 20).build());
    }

    /** Permanent-only contracts are hidden in temporary mode. */
    private List<ContractDefinition> visibleContracts() {
        return ContractDefinition.ALL.stream()
                .filter(def -> this.permanent || !def.permanentOnly())
                .toList();
    }

    /** Selected bar option renders highlighted with "> label <". */
    private Component barLabel(boolean forPermanent) {
        boolean selected = forPermanent == this.permanent;
        String name = forPermanent ? "Permanent" : "Temporary";
        return Component.literal(selected ? "> " + name + " <" : name);
    }

    /**
     * Result stays within the server's 1..100000. An empty or unparsable box yields the last
     * stored days value instead.
     */
    private int parseDays() {
        if (this.daysBox == null) return this.days;
        try {
            int parsed = Integer.parseInt(this.daysBox.getValue().trim());
            return Math.max(1, Math.min(100_000, parsed));
        } catch (NumberFormatException e) {
            return Math.max(1, this.days);
        }
    }

    private void addContractButtons(int left, int startY) {
        List<ContractDefinition> visible = visibleContracts();
        // Example: page 1 with 6 visible contracts gives start 4 and end 6, so two rows.
        int start = this.page * 4;
        int end = Math.min(start + 4, visible.size());
        for (int i = start; i < end; i++) {
            ContractDefinition def = visible.get(i);
            int row = i - start;
            MutableComponent label = def.permanentOnly()
                    ? Component.literal(def.name() + "  [Permanent]")
                    : Component.literal(def.name());
            this.addRenderableWidget(Button.builder(label, b -> offer(def.id()))
                    .bounds(left, startY + row * 38, 400, 28).build());
        }
        // Navigation goes under the last row; the max(1, ...) still leaves one row of space when a
        // page has no rows.
        int navY = startY + Math.max(1, end - start) * 38 + 2;
        if (this.page > 0) {
            this.addRenderableWidget(Button.builder(Component.literal("< Previous"), b -> {
                this.page--;
                clearAndInit();
            }).bounds(left, navY, 120, 20).build());
        }
        // Next appears only if contracts remain after this page: page 0 with exactly 4 visible
        // gives 4 < 4, so no Next.
        if ((this.page + 1) * 4 < visible.size()) {
            this.addRenderableWidget(Button.builder(Component.literal("Next >"), b -> {
                this.page++;
                clearAndInit();
            }).bounds(left + 280, navY, 120, 20).build());
        }
    }

    private void clearAndInit() {
        // Saves the typed days and partner before the widgets are dropped, because init builds
        // fresh boxes.
        if (this.daysBox != null) this.days = parseDays();
        // The partner text is read before clearWidgets, because init replaces partnerBox with a
        // new, empty box.
        String partner = this.partnerBox.getValue();
        this.clearWidgets();
        this.init();
        this.partnerBox.setValue(partner);
    }

    private void offer(String id) {
        String partner = this.partnerBox.getValue().trim();
        // With a blank partner name the click does nothing and the screen stays open.
        if (partner.isEmpty()) return;

        ContractDefinition def = ContractDefinition.byId(id);
        String command;
        // An id that byId does not find gives a null def, which in temporary mode takes the
        // temporary branch.
        if (this.permanent || (def != null && def.permanentOnly())) {
            // Permanent-only contracts or an explicit Permanent choice send the bare permanent command.
            command = "spiritcontract offer " + partner + " " + id + " permanent";
        } else {
            // The day count is read fresh from the box, so a typed value that was never applied
            // with -, + or a rebuild is still used.
            int duration = parseDays();
            if (duration < 1) return;
            command = "spiritcontract offer " + partner + " " + id + " temporary " + duration;
        }
        Minecraft.getInstance().player.connection.sendCommand(command);
        Minecraft.getInstance().setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background itself, so the text goes on top of it afterwards.
        super.render(graphics, mouseX, mouseY, partialTick);
        // Title at y 12, above the partner box at y 34.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xFFFFFF);
        // Prompt at y 58, between the partner box and the duration bar at y 72.
        graphics.drawCenteredString(this.font, Component.translatable("spiritaddon.gui.pick_duration"),
                this.width / 2, 58, 0xBBBBBB);
        if (!this.permanent) {
            int left = this.width / 2 - 200;
            // The days label sits at the left of the day-picker row, whose buttons start at left +
            // 220.
            graphics.drawString(this.font, Component.translatable("spiritaddon.gui.days_label"), left, 109, 0xE0D7A3, false);
        }
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(this.parent);
    }
}
