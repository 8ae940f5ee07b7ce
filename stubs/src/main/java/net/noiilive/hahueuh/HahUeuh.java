// Stand-in for the base mod's HahUeuh: the @Mod class; registers the base content, configs, payloads and listeners, and holds its singletons.
package net.noiilive.hahueuh;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.noiilive.hahueuh.api.AbilityCooldowns;
import net.noiilive.hahueuh.api.Authority;
import net.noiilive.hahueuh.api.OwnershipState;
import net.noiilive.hahueuh.api.event.RegisterAuthoritiesEvent;
import net.noiilive.hahueuh.command.RezeroCommand;
import net.noiilive.hahueuh.magic.SpellCasting;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;
import net.noiilive.hahueuh.network.AuthoritiesPayload;
import net.noiilive.hahueuh.network.UseAbilityPayload;
import net.noiilive.hahueuh.network.WitchFactorAuthority;
import net.noiilive.hahueuh.snapshot.SnapshotManager;

@Mod("hahueuh")
public class HahUeuh {
    public static final String MOD_ID = "hahueuh";
    public static final PlayerAllies PLAYER_ALLIES = new PlayerAllies();
    public static final SnapshotManager SNAPSHOT_MANAGER = new SnapshotManager();
    public static final SpellCasting SPELL_CASTING = new SpellCasting();
    public static final ManaCharging MANA_CHARGING = new ManaCharging();
    public static final VisionOfDanger VISION_OF_DANGER = new VisionOfDanger();
    public static final SpiritArts SPIRIT_ARTS = new SpiritArts();
    public static final Item SAGES_BOX = Items.register(ResourceLocation.fromNamespaceAndPath(MOD_ID, "sages_box"),
            new SagesBoxItem(new Item.Properties().stacksTo(1)));
    public static final Item DRAGON_SWORD_REID = Items.register(ResourceLocation.fromNamespaceAndPath(MOD_ID, "dragon_sword_reid"),
            new DragonSwordReidItem(new Item.Properties().stacksTo(1).attribute(Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 9.0, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlot.MAINHAND)));

    private final IEventBus modBus;
    private boolean authoritiesPosted;

    public HahUeuh(IEventBus modBus, ModContainer container) {
        this.modBus = modBus;
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        WitchFactorEntity.ENTITY_TYPES.register(modBus);
        ModEffects.INSANITY.value();
        SpiritAnchor.SPIRIT_CRYSTAL.getClass();
        HahUeuhAbilities.bootstrap();
        container.registerConfig(ModConfig.Type.COMMON, ConfigMain.SPEC, "hahueuh-main.toml");
        container.registerConfig(ModConfig.Type.COMMON, ConfigPlayer.SPEC, "hahueuh-player.toml");
        container.registerConfig(ModConfig.Type.COMMON, ConfigMagic.SPEC, "hahueuh-magic.toml");

        modBus.addListener(RegisterEvent.class, this::postAuthoritiesOnce);
        modBus.addListener(RegisterAuthoritiesEvent.class, HahUeuh::registerBaseAuthorities);
        modBus.addListener(RegisterPayloadHandlersEvent.class, HahUeuh::registerPayloads);
        modBus.addListener(EntityAttributeCreationEvent.class,
                event -> event.put(WitchFactorEntity.TYPE.get(), WitchFactorEntity.createAttributes().build()));

        IEventBus game = NeoForge.EVENT_BUS;
        game.addListener(EventPriority.HIGH, RegisterCommandsEvent.class, RezeroCommand::onRegisterCommands);
        game.addListener(ServerStartingEvent.class, HahUeuh::onServerStarting);
        game.addListener(ServerStoppedEvent.class, SNAPSHOT_MANAGER::onServerStopped);
        game.addListener(ServerTickEvent.Post.class, event -> {
            if (event.getServer().getTickCount() % 20 == 0) CombatTempStats.tick(event.getServer());
        });
        game.addListener(PlayerEvent.PlayerLoggedInEvent.class, HahUeuh::onPlayerLoggedIn);
        game.addListener(PlayerEvent.PlayerLoggedInEvent.class, SNAPSHOT_MANAGER::onPlayerLoggedIn);
        game.addListener(PlayerEvent.PlayerLoggedInEvent.class, SPIRIT_ARTS::onPlayerLoggedIn);
        game.addListener(PlayerTickEvent.Post.class, HahUeuh::onPlayerTick);
        game.addListener(LivingIncomingDamageEvent.class, PLAYER_ALLIES::onAllyDamage);
        game.addListener(LivingIncomingDamageEvent.class, VISION_OF_DANGER::onIncomingDamage);
        // Low, so the add-on's death listeners see the death before Return by Death cancels it.
        game.addListener(EventPriority.LOW, LivingDeathEvent.class, SNAPSHOT_MANAGER::onLivingDeath);
    }

    /** RegisterAuthoritiesEvent goes out once, when the registries fill (after every mod, and its mixins, added listeners). */
    private void postAuthoritiesOnce(RegisterEvent event) {
        if (authoritiesPosted) return;
        authoritiesPosted = true;
        modBus.post(new RegisterAuthoritiesEvent());
    }

    private static void registerBaseAuthorities(RegisterAuthoritiesEvent event) {
        event.register(Authority.builder(HahUeuhAbilities.SPIRITUAL_GENERAL).translationKey("hahueuh.authority.spiritual").sortPriority(0).build());
        for (WitchFactorAuthority authority : WitchFactorAuthority.values()) {
            if (authority == WitchFactorAuthority.NONE) continue;
            event.register(Authority.builder(HahUeuhAbilities.authorityId(authority)).translationKey(authority.translationKey)
                    .sortPriority(10 + authority.ordinal()).build());
        }
        for (DivineProtections.DivineProtection protection : DivineProtections.all()) {
            event.register(Authority.builder(protection.authorityId()).translationKey(protection.translationKey()).sortPriority(100).build());
        }
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(AbilityCooldownPayload.TYPE, AbilityCooldownPayload.STREAM_CODEC,
                (payload, context) -> AbilityCooldowns.startCooldownTicks(payload.id(), payload.ticks()));
        registrar.playToClient(AuthoritiesPayload.TYPE, AuthoritiesPayload.STREAM_CODEC,
                (payload, context) -> payload.entries().forEach(e -> OwnershipState.setAuthorityOwned(e.id(), e.owned())));
        registrar.playToServer(UseAbilityPayload.TYPE, UseAbilityPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) HahUeuhAbilities.activate(player, payload.id());
        });
    }

    private static void onServerStarting(ServerStartingEvent event) {
        SNAPSHOT_MANAGER.onServerStarting(event);
        PLAYER_ALLIES.reset();
        SPELL_CASTING.reset();
        MANA_CHARGING.reset();
    }

    /** A newcomer's lifespan and gate are rolled; everyone's stats and protections are rolled once and applied. */
    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getData(ModAttachments.PLAYER_LIFESPAN.get()) == 0) {
            PlayerLifespan.roll(player, player.getData(ModAttachments.PLAYER_RACE.get()));
            StartingMagic.rollGate(player, false);
        }
        PlayerStats.ensureRolled(player);
        DivineProtections.ensureRolled(player);
        StatEffects.refresh(player);
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.isDeadOrDying()) {
            MANA_CHARGING.tick(player);
            SPELL_CASTING.tick(player);
        }
    }
}
