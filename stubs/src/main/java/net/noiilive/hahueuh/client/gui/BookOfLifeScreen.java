// Stand-in for the base mod's BookOfLifeScreen: the player's info rows (race, od, gate, mana, authorities), with
// a tooltip on the gate row.
package net.noiilive.hahueuh.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.noiilive.hahueuh.BookOfLifeStats;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.api.Authority;
import net.noiilive.hahueuh.network.GateStatus;
import net.noiilive.hahueuh.network.PlayerRace;

public class BookOfLifeScreen extends Screen {
    /** The y of each info row. */
    private static final double[] INFO_Y = {106, 117, 128, 139, 150};

    public BookOfLifeScreen() {
        super(Component.literal("Book of Life"));
    }

    private int infoLeft() {
        return width / 2 - 150;
    }

    /** The info rows: race, od, gate (row 2), mana, authorities. */
    public Component[] buildInfoFields(LocalPlayer player) {
        PlayerRace race = player.getData(ModAttachments.PLAYER_RACE.get());
        int od = player.getData(ModAttachments.PLAYER_OD_CURRENT.get());
        GateStatus gate = player.getData(ModAttachments.PLAYER_GATE_STATUS.get());
        int mana = player.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
        List<String> authorities = new ArrayList<>();
        for (Authority authority : SkillsScreen.ownedAuthorities(false)) {
            authorities.add(Component.translatable(authority.translationKey()).getString());
        }
        return new Component[] {
                Component.translatable("hahueuh.gui.book_of_life.field_race", Component.translatable(race.translationKey)),
                Component.translatable("hahueuh.gui.book_of_life.field_od", od),
                Component.translatable("hahueuh.gui.book_of_life.field_gate",
                        Component.translatable("hahueuh.gate." + gate.name().toLowerCase(Locale.ROOT))),
                Component.translatable("hahueuh.gui.book_of_life.field_mana", mana, BookOfLifeStats.maxMana(player)),
                Component.translatable("hahueuh.gui.book_of_life.field_authorities",
                        authorities.isEmpty() ? "-" : String.join(", ", authorities))};
    }

    /** Whether the mouse is over the gate row's text. */
    public boolean isHoveringGateField(Component line, int mouseX, int mouseY) {
        int y = (int) INFO_Y[2];
        int x = infoLeft();
        return mouseX >= x && mouseX < x + font.width(line) && mouseY >= y && mouseY < y + font.lineHeight;
    }

    /** The gate row's tooltip: the row, then what the gate's state means. */
    public List<Component> buildGateTooltip(LocalPlayer player, Component line) {
        List<Component> lines = new ArrayList<>();
        lines.add(line);
        GateStatus gate = player.getData(ModAttachments.PLAYER_GATE_STATUS.get());
        lines.add(Component.translatable("hahueuh.gui.book_of_life.gate_tooltip." + gate.name().toLowerCase(Locale.ROOT)));
        return lines;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 50, height - 30, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 80, 0xFFFFFF);
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }
        Component[] fields = buildInfoFields(player);
        int left = infoLeft();
        for (int i = 0; i < fields.length && i < INFO_Y.length; i++) {
            graphics.drawString(font, fields[i], left, (int) INFO_Y[i], 0x3F2A14, false);
        }
        Component gateLine = fields.length > 2 ? fields[2] : Component.empty();
        if (isHoveringGateField(gateLine, mouseX, mouseY)) {
            graphics.renderComponentTooltip(font, buildGateTooltip(player, gateLine), mouseX, mouseY);
        }
    }
}
