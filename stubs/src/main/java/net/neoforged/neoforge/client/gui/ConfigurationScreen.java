// Stand-in for NeoForge's ConfigurationScreen: the generic config screen of a mod, listing each config file it
// registered with every value, and a Done button back to the parent screen.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Lists every config file and its values as read-only text under the title, with a Done button
 * back to the parent; NeoForge's ConfigurationScreen instead opens sections whose values can be
 * edited.
 */
public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 100, height - 26, 200, 20).build());
    }

    /** One line per config file, then its values as "path = value". */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        if (mod.getConfigs().isEmpty()) {
            lines.add("No configs registered");
        }
        for (ModConfig config : mod.getConfigs()) {
            lines.add(config.getType().extension() + ": " + config.getFileName());
            if (config.getSpec() instanceof ModConfigSpec spec) {
                for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                    lines.add("  " + String.join(".", value.getPath()) + " = " + read(value));
                }
            }
        }
        return lines;
    }

    private static String read(ModConfigSpec.ConfigValue<?> value) {
        try {
            return String.valueOf(value.get());
        } catch (RuntimeException e) {
            return "(not loaded)";
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        int y = 24;
        for (String line : lines()) {
            graphics.drawString(font, line, 16, y, 0xE0E0E0, false);
            y += 10;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
