// Stand-in for the base mod's shared ability-button code of its screens: one button per ability, labelled with
// its name, short label and cooldown; a click uses the ability as its key does.
package net.noiilive.hahueuh.client.gui;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.noiilive.hahueuh.api.Ability;
import net.noiilive.hahueuh.api.AbilityCooldowns;

public abstract class AbilityListScreen extends Screen {
    private final Map<Button, Ability> abilityButtons = new LinkedHashMap<>();

    protected AbilityListScreen(Component title) {
        super(title);
    }

    @Override
    protected void clearWidgets() {
        super.clearWidgets();
        abilityButtons.clear();
    }

    protected Button addAbilityButton(Ability ability, int x, int y, int width) {
        Button button = addRenderableWidget(Button.builder(label(ability), b -> use(ability)).bounds(x, y, width, 20).build());
        abilityButtons.put(button, ability);
        return button;
    }

    private static Component label(Ability ability) {
        String text = ability.name().getString() + " [" + ability.shortLabel() + "]";
        int ticks = AbilityCooldowns.remainingTicks(ability.cooldownId());
        if (ticks > 0) {
            text += String.format(Locale.ROOT, " (%.1fs)", ticks / 20.0);
        }
        return Component.literal(text);
    }

    private void use(Ability ability) {
        if (!ability.isAvailable()) {
            return;
        }
        ability.activate();
        if (minecraft.screen == this) {
            rebuildWidgets();
        }
    }

    @Override
    public void tick() {
        abilityButtons.forEach((button, ability) -> button.setMessage(label(ability)));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
