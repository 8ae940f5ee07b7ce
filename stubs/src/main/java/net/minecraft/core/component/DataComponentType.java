// Stand-in for Minecraft's DataComponentType: the key of one item stack component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Builder<T> {
        private String name = "custom";

        /**
         * The codec is dropped, and so is the one passed to networkSynchronized; Minecraft's
         * builder keeps both for saving and syncing the component.
         */
        public Builder<T> persistent(Object codec) {
            return this;
        }

        public Builder<T> networkSynchronized(Object codec) {
            return this;
        }

        public Builder<T> named(String name) {
            this.name = name;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(name);
        }
    }
}
