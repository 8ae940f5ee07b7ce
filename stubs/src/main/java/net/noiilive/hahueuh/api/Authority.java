// Stand-in for the base mod's Authority: a category of abilities (a witch factor's authority, a protection, a racial power).
package net.noiilive.hahueuh.api;

import net.minecraft.resources.ResourceLocation;

public final class Authority {
    private final ResourceLocation id;
    private final String translationKey;
    private final int sortPriority;

    private Authority(ResourceLocation id, String translationKey, int sortPriority) {
        this.id = id;
        this.translationKey = translationKey;
        this.sortPriority = sortPriority;
    }

    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    public ResourceLocation id() {
        return id;
    }

    public String translationKey() {
        return translationKey;
    }

    public int sortPriority() {
        return sortPriority;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    public static final class Builder {
        private final ResourceLocation id;
        private String translationKey;
        private int sortPriority;

        private Builder(ResourceLocation id) {
            this.id = id;
            this.translationKey = "hahueuh.authority." + id.getPath();
        }

        public Builder translationKey(String key) {
            this.translationKey = key;
            return this;
        }

        public Builder sortPriority(int priority) {
            this.sortPriority = priority;
            return this;
        }

        public Authority build() {
            return new Authority(id, translationKey, sortPriority);
        }
    }
}
