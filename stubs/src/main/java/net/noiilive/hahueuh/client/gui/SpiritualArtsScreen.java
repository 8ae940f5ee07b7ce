// Stand-in for the base mod's Spiritual Arts screen: the spirit arts the player can use now, one button each.
package net.noiilive.hahueuh.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.noiilive.hahueuh.HahUeuhAbilities;
import net.noiilive.hahueuh.api.Ability;
import net.noiilive.hahueuh.api.AbilityRegistry;

public class SpiritualArtsScreen extends AbilityListScreen {
    public SpiritualArtsScreen() {
        super(Component.literal("Spiritual Arts"));
    }

    private static List<Ability> arts() {
        List<Ability> out = new ArrayList<>();
        for (Ability ability : AbilityRegistry.forAuthority(HahUeuhAbilities.SPIRITUAL_GENERAL)) {
            if (ability.isAvailable()) out.add(ability);
        }
        return out;
    }

    @Override
    protected void init() {
        List<Ability> arts = arts();
        for (int i = 0; i < arts.size(); i++) {
            addAbilityButton(arts.get(i), width / 2 - 100, 40 + i * 24, 200);
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 50, height - 30, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
        if (arts().isEmpty()) {
            graphics.drawCenteredString(font, "No spirit arts available", width / 2, 44, 0xA0A0A0);
        }
    }
}
