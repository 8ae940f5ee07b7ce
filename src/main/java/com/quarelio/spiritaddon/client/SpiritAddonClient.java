/*
 * Wires client-only behaviour. The static block hands player predicates to shared gameplay classes
 * so they can answer on the client. The mod-bus handlers register the contracts key and two entity
 * renderers. The nested GameEvents class listens on the game bus. It swaps a spirit's body and
 * arms for the orb and sends charged sword casts to the server. It adds a Contracts button to
 * matching screens. Each tick it drives the client state caches, the key and the once-a-second
 * action-bar readouts. All caches are cleared whenever there is no local player.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.CalamitySnow;
import com.quarelio.spiritaddon.GluttonyEntities;
import com.quarelio.spiritaddon.GreatSpiritPact;
import com.quarelio.spiritaddon.OniRace;
import com.quarelio.spiritaddon.SpiritForm;
import com.quarelio.spiritaddon.SpiritKind;
import com.quarelio.spiritaddon.SpiritRace;
import com.quarelio.spiritaddon.SwordExplosion;
import com.quarelio.spiritaddon.WrathEntities;
import com.quarelio.spiritaddon.network.SwordExplosionPayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.ModAttachments;

import org.lwjgl.glfw.GLFW;

// Client-only wiring: the contracts key and screen button, entity renderers,
// the spirit orb body and the action-bar readouts.
@EventBusSubscriber(modid = "spiritaddon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class SpiritAddonClient {
    /**
     * Defaults to the C key. It only takes effect once registerKeys hands it to the event.
     */
    public static final KeyMapping CONTRACTS_KEY = new KeyMapping(
            "key.spiritaddon.contracts", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "key.categories.spiritaddon");

    static {
        // Client-side gates, registered here so their lambdas never load on servers:
        // calamity sight only answers for the local player while they're a calamity.
        GreatSpiritPact.setClientCalamityCheck(player -> {
            // These client caches hold only the local player's state, so the UUID comparison makes
            // the check false for every other player.
            LocalPlayer local = Minecraft.getInstance().player;
            return local != null && player != null && local.getUUID().equals(player.getUUID())
                    && ClientContractState.calamity();
        });
        // Natural / artificial spirit kind, answered only for the local player.
        SpiritKind.setClientKindCheck(
                player -> {   // isNatural
                    LocalPlayer local = Minecraft.getInstance().player;
                    return local != null && player != null && local.getUUID().equals(player.getUUID())
                            && ClientSpiritState.natural();
                },
                player -> {   // isArtificial
                    LocalPlayer local = Minecraft.getInstance().player;
                    return local != null && player != null && local.getUUID().equals(player.getUUID())
                            && ClientSpiritState.artificial();
                });
        // The orb check applies to every rendered player, not just your own.
        SpiritForm.setClientOrbCheck(ClientSpiritForm::shouldRender);
        // Calamity form is shared the same way, looked up by entity id.
        SpiritForm.setClientCalamityCheck(player -> player != null && ClientSpiritForm.isCalamity(player.getId()));
        // Calamity Snow checks the player's chunk against the client's snowing chunks.
        CalamitySnow.setClientSnowCheck(player -> {
            // The chunk coordinates are looked up in ClientCalamitySnow's set of snowing chunks. A
            // null player never counts as snowing.
            if (player == null) return false;
            ChunkPos chunk = player.chunkPosition();
            return ClientCalamitySnow.isSnowing(chunk.x, chunk.z);
        });
    }

    private SpiritAddonClient() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(CONTRACTS_KEY);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GluttonyEntities.GLUTTONY_WITCH_FACTOR.get(), GluttonyWitchFactorRenderer::new);
        event.registerEntityRenderer(WrathEntities.WRATH_WITCH_FACTOR.get(), WrathWitchFactorRenderer::new);
    }

    @EventBusSubscriber(modid = "spiritaddon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class GameEvents {
        @SubscribeEvent
        public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
            Player player = event.getEntity();
            // The orb stands in for the real body: the player model is
            // suppressed and the orb renders in its place.
            if (!ClientSpiritForm.shouldRender(player)) {
                return;
            }
            // Only an AbstractClientPlayer can be given to SpiritOrbRenderer. For any other player
            // the event stays uncancelled and the normal model still draws.
            if (player instanceof AbstractClientPlayer clientPlayer) {
                SpiritOrbRenderer.render(
                        clientPlayer,
                        player.getYRot(),
                        event.getPartialTick(),
                        event.getPoseStack(),
                        event.getMultiBufferSource(),
                        event.getPackedLight());
                // Cancelling stops the vanilla player model from rendering, so only the orb is
                // seen.
                event.setCanceled(true);
            }
        }

        // First-person: hide the player's own arms while the orb form is active.
        @SubscribeEvent
        public static void onRenderArm(RenderArmEvent event) {
            if (ClientSpiritForm.shouldRender(event.getPlayer())) {
                event.setCanceled(true);
            }
        }

        // Left-click on empty air fires the charged Explosion Sword cast.
        @SubscribeEvent
        public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
            // The client only checks that a charged sword is held. The cast itself is requested
            // from the server through the payload.
            if (SwordExplosion.holdingCharged(event.getEntity())) {
                PacketDistributor.sendToServer(new SwordExplosionPayload(1));
            }
        }

        @SubscribeEvent
        public static void onScreenInit(ScreenEvent.Init.Post event) {
            Screen screen = event.getScreen();
            LocalPlayer player = Minecraft.getInstance().player;
            // Because && binds tighter than ||, this returns when there is no player, when the
            // race is not a spirit race, or when the title contains neither phrase. Any title
            // containing "spiritual arts" also contains "spiritual", so in effect any lowercased
            // title containing "spiritual" qualifies.
            if (player == null || !SpiritRace.is(player.getData(ModAttachments.PLAYER_RACE.get()))
                    || !screen.getTitle().getString().toLowerCase(Locale.ROOT).contains("spiritual arts")
                    && !screen.getTitle().getString().toLowerCase(Locale.ROOT).contains("spiritual")) {
                return;
            }

            // The button is 104 wide at x = width - 112, leaving an 8 pixel right margin; on a
            // 427-wide screen it sits at x 315. The current screen is passed in as
            // ContractsScreen's parent.
            event.addListener(Button.builder(Component.literal("Contracts"),
                            button -> Minecraft.getInstance().setScreen(new ContractsScreen(screen)))
                    .bounds(screen.width - 112, 8, 104, 20)
                    .build());
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // No player means no world is loaded. Clearing here stops one session's values from
            // carrying over into the next join.
            if (mc.player == null) {
                OniClientState.clear();
                GluttonyClientState.clear();
                ClientCarryState.clear();
                ClientSmellingGlow.clear();
                ClientSpiritState.clear();
                ClientSpiritForm.clear();
                ClientCalamitySnow.clear();
                return;
            }
            ClientCarryState.tick();
            ClientSmellingGlow.tick();
            ClientCalamitySnow.tick();
            ClientSwordExplosion.tick();
            // Non-Oni players are cleared every tick. Oni players get ownership re-asserted, which
            // also undoes the revoke done by clear() for them.
            if (!OniRace.is(mc.player)) {
                OniClientState.clear();
            } else {
                OniClientState.refreshRacialOwnership();
            }

            // consumeClick is drained in a loop so every queued press is used up. A press is
            // ignored if a screen is already open or the player is not a spirit race.
            while (CONTRACTS_KEY.consumeClick()) {
                if (mc.screen == null && SpiritRace.is(mc.player.getData(ModAttachments.PLAYER_RACE.get()))) {
                    mc.setScreen(new ContractsScreen(null));
                }
            }

            // Once a second, refresh the action-bar readouts while no screen is open.
            if (mc.screen == null && mc.player.tickCount % 20 == 0) {
                showPactHud(mc.player);
                showHornHud(mc.player);
            }
        }

        // Shows the horn-activation timer while it is active.
        private static void showHornHud(LocalPlayer player) {
            if (!OniRace.is(player) || !OniClientState.specialActive()) {
                return;
            }
            // Whole seconds are split into m:ss with a zero pad. For example, 125 seconds gives 2
            // minutes and 5 remaining, shown as "2:05".
            int seconds = OniClientState.hornSecondsLeft();
            int minutes = seconds / 60;
            int rem = seconds % 60;
            String clock = minutes + ":" + (rem < 10 ? "0" : "") + rem;
            player.displayClientMessage(Component.translatable("spiritaddon.hud.horn_activation", clock).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }

        private static void showPactHud(LocalPlayer player) {
            if (!ClientContractState.hasPact()) {
                return;
            }
            // The checks run in priority order: calamity first, then an unmanifested spirit, then
            // the manifested countdown. A pact holder who is neither a spirit nor manifested gets
            // no readout.
            if (ClientContractState.calamity()) {
                player.displayClientMessage(Component.translatable("spiritaddon.hud.calamity")
                        .withStyle(ChatFormatting.DARK_RED), true);
                return;
            }
            // The unmanifested readout only applies to spirits.
            if (ClientContractState.isSpirit() && !ClientContractState.manifested()) {
                player.displayClientMessage(Component.translatable("spiritaddon.hud.unmanifested")
                        .withStyle(ChatFormatting.AQUA), true);
                return;
            }
            if (ClientContractState.manifested()) {
                // Negative ticks are clamped, so an expired timer shows 0:00.
                int ticks = Math.max(0, ClientContractState.ticksLeft());
                int seconds = ticks / 20;
                int minutes = seconds / 60;
                int rem = seconds % 60;
                String clock = minutes + ":" + (rem < 10 ? "0" : "") + rem;
                player.displayClientMessage(Component.translatable("spiritaddon.hud.manifested", clock)
                        .withStyle(ChatFormatting.AQUA), true);
            }
        }
    }
}
