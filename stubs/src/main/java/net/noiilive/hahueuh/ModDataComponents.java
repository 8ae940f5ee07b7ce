// Stand-in for the base mod's ModDataComponents: the Sage's Box's sin component (the witch factor it holds).
package net.noiilive.hahueuh;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

public final class ModDataComponents {
    private static final DataComponentType<String> SIN = DataComponentType.<String>builder().named("hahueuh:sages_box_sin").build();
    public static final Supplier<DataComponentType<String>> SAGES_BOX_SIN = () -> SIN;

    private ModDataComponents() {
    }
}
