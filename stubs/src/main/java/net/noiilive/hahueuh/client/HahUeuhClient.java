// Stand-in for the base mod's client key wiring: the keys that open the Book of Life, Skills and Spiritual Arts
// screens.
package net.noiilive.hahueuh.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.noiilive.hahueuh.client.gui.BookOfLifeScreen;
import net.noiilive.hahueuh.client.gui.SkillsScreen;
import net.noiilive.hahueuh.client.gui.SpiritualArtsScreen;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "hahueuh", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class HahUeuhClient {
    public static final String CATEGORY = "key.categories.hahueuh";
    public static final KeyMapping BOOK_OF_LIFE = new KeyMapping("key.hahueuh.book_of_life", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping SKILLS = new KeyMapping("key.hahueuh.skills", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
    public static final KeyMapping SPIRITUAL_ARTS = new KeyMapping("key.hahueuh.spiritual_arts", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    private HahUeuhClient() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(BOOK_OF_LIFE);
        event.register(SKILLS);
        event.register(SPIRITUAL_ARTS);
    }

    @EventBusSubscriber(modid = "hahueuh", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class GameEvents {
        private GameEvents() {
        }

        /** A press opens its screen when no other screen is open. */
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            while (BOOK_OF_LIFE.consumeClick()) {
                if (mc.player != null && mc.screen == null) mc.setScreen(new BookOfLifeScreen());
            }
            while (SKILLS.consumeClick()) {
                if (mc.player != null && mc.screen == null) mc.setScreen(new SkillsScreen());
            }
            while (SPIRITUAL_ARTS.consumeClick()) {
                if (mc.player != null && mc.screen == null) mc.setScreen(new SpiritualArtsScreen());
            }
        }
    }
}
