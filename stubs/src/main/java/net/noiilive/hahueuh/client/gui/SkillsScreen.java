// Stand-in for the base mod's SkillsScreen: one tab per category (the divine protections held that have active
// skills, then the owned authorities that have abilities) and the usable abilities of the selected tab.
package net.noiilive.hahueuh.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.api.Ability;
import net.noiilive.hahueuh.api.AbilityRegistry;
import net.noiilive.hahueuh.api.Authority;
import net.noiilive.hahueuh.api.AuthorityRegistry;
import net.noiilive.hahueuh.api.OwnershipState;

public class SkillsScreen extends AbilityListScreen {
    private int selectedCategory;

    public SkillsScreen() {
        super(Component.literal("Skills"));
    }

    private static boolean isProtection(Authority authority) {
        for (DivineProtections.DivineProtection protection : DivineProtections.all()) {
            if (protection.authorityId().equals(authority.id())) return true;
        }
        return false;
    }

    /** The Protections tabs: the divine protections the player holds that have active skills. */
    public static List<Authority> protectionCategories() {
        List<Authority> out = new ArrayList<>();
        for (DivineProtections.DivineProtection protection : DivineProtections.all()) {
            if (protection.hasActiveSkills() && OwnershipState.isAuthorityOwned(protection.authorityId())) {
                AuthorityRegistry.get(protection.authorityId()).ifPresent(out::add);
            }
        }
        return out;
    }

    /** The other authorities the player owns; fingerOnly keeps only those with abilities to use. */
    public static List<Authority> ownedAuthorities(boolean fingerOnly) {
        List<Authority> out = new ArrayList<>();
        for (Authority authority : AuthorityRegistry.all()) {
            if (isProtection(authority) || !OwnershipState.isAuthorityOwned(authority.id())) {
                continue;
            }
            if (fingerOnly && AbilityRegistry.forAuthority(authority.id()).isEmpty()) {
                continue;
            }
            out.add(authority);
        }
        return out;
    }

    private List<Authority> categories() {
        List<Authority> out = new ArrayList<>(protectionCategories());
        for (Authority authority : ownedAuthorities(true)) {
            if (!out.contains(authority)) out.add(authority);
        }
        return out;
    }

    /** The abilities of the selected tab that can be used now. */
    public List<Ability> skills() {
        List<Authority> categories = categories();
        List<Ability> out = new ArrayList<>();
        if (selectedCategory < 0 || selectedCategory >= categories.size()) {
            return out;
        }
        for (Ability ability : AbilityRegistry.forAuthority(categories.get(selectedCategory).id())) {
            if (ability.isAvailable()) out.add(ability);
        }
        return out;
    }

    @Override
    protected void init() {
        List<Authority> categories = categories();
        if (selectedCategory >= categories.size()) selectedCategory = Math.max(0, categories.size() - 1);
        int x = 10;
        for (int i = 0; i < categories.size(); i++) {
            int index = i;
            String name = Component.translatable(categories.get(i).translationKey()).getString();
            String label = i == selectedCategory ? "> " + name + " <" : name;
            int w = font.width(label) + 16;
            addRenderableWidget(Button.builder(Component.literal(label), b -> {
                selectedCategory = index;
                rebuildWidgets();
            }).bounds(x, 30, w, 20).build());
            x += w + 4;
        }
        List<Ability> skills = skills();
        for (int i = 0; i < skills.size(); i++) {
            addAbilityButton(skills.get(i), width / 2 - 110, 70 + i * 24, 220);
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 50, height - 30, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
        List<Authority> categories = categories();
        if (categories.isEmpty()) {
            graphics.drawCenteredString(font, "No skills", width / 2, 74, 0xA0A0A0);
        } else if (skills().isEmpty()) {
            graphics.drawCenteredString(font, "No skills in this category", width / 2, 74, 0xA0A0A0);
        }
    }
}
