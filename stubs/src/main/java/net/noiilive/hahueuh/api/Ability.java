// Stand-in for the base mod's Ability: a client ability (a skill slot) of one authority, with its label, when it
// is available, which cooldown it shares, and what activating it does.
package net.noiilive.hahueuh.api;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Ability {
    private final ResourceLocation id;
    private final ResourceLocation authorityId;
    private final String translationKey;
    private final Supplier<String> shortLabel;
    private final ResourceLocation cooldownId;
    private final BooleanSupplier available;
    private final Consumer<ActivationContext> onActivate;

    protected Ability(Builder builder) {
        this.id = builder.id;
        this.authorityId = builder.authorityId;
        this.translationKey = builder.translationKey;
        this.shortLabel = builder.shortLabel;
        this.cooldownId = builder.cooldownId != null ? builder.cooldownId : builder.id;
        this.available = builder.available;
        this.onActivate = builder.onActivate;
    }

    public static Builder builder(ResourceLocation id, ResourceLocation authorityId) {
        return new Builder(id, authorityId);
    }

    public ResourceLocation id() {
        return id;
    }

    public ResourceLocation authorityId() {
        return authorityId;
    }

    public String translationKey() {
        return translationKey;
    }

    public Component name() {
        return Component.translatable(translationKey);
    }

    public String shortLabel() {
        return shortLabel.get();
    }

    /** The cooldown this ability runs on: its own, or the one it shares. */
    public ResourceLocation cooldownId() {
        return cooldownId;
    }

    public boolean isAvailable() {
        return available.getAsBoolean();
    }

    public boolean isOnCooldown() {
        return AbilityCooldowns.isOnCooldown(cooldownId);
    }

    /** Runs the ability's activation (the caller checked it is available). */
    public void activate() {
        onActivate.accept(new ActivationContext(this));
    }

    @Override
    public String toString() {
        return id.toString();
    }

    /** What an activation may ask: the ability's cooldown state, and to start its cooldown. */
    public static final class ActivationContext {
        private final Ability ability;

        ActivationContext(Ability ability) {
            this.ability = ability;
        }

        public Ability ability() {
            return ability;
        }

        public boolean isOnCooldown() {
            return ability.isOnCooldown();
        }

        public void startCooldown(double seconds) {
            AbilityCooldowns.startCooldownTicks(ability.cooldownId, (int) Math.round(seconds * 20.0));
        }
    }

    public static final class Builder {
        private final ResourceLocation id;
        private final ResourceLocation authorityId;
        private String translationKey;
        private Supplier<String> shortLabel;
        private ResourceLocation cooldownId;
        private BooleanSupplier available = () -> true;
        private Consumer<ActivationContext> onActivate = ctx -> { };

        private Builder(ResourceLocation id, ResourceLocation authorityId) {
            this.id = id;
            this.authorityId = authorityId;
            this.translationKey = id.toLanguageKey("ability");
            String path = id.getPath().toUpperCase(Locale.ROOT);
            this.shortLabel = () -> path.length() > 4 ? path.substring(0, 4) : path;
        }

        public Builder translationKey(String key) {
            this.translationKey = key;
            return this;
        }

        public Builder shortLabel(Supplier<String> label) {
            this.shortLabel = label;
            return this;
        }

        public Builder sharesCooldownWith(ResourceLocation cooldownId) {
            this.cooldownId = cooldownId;
            return this;
        }

        public Builder availableWhen(BooleanSupplier available) {
            this.available = available;
            return this;
        }

        public Builder onActivate(Consumer<ActivationContext> onActivate) {
            this.onActivate = onActivate;
            return this;
        }

        public Ability build() {
            return new Ability(this);
        }
    }
}
