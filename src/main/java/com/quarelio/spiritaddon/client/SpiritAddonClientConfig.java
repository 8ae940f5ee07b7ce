/*
 * Registers NeoForge's generic ConfigurationScreen as this mod's config-screen factory, so the
 * given container's registered configs can be edited from an in-game screen.
 */
package com.quarelio.spiritaddon.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@OnlyIn(Dist.CLIENT)
public final class SpiritAddonClientConfig {
    private SpiritAddonClientConfig() {
    }

    public static void register(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
