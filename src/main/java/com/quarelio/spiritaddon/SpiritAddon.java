/*
 * Wires the addon into NeoForge and fans each game event out to the feature classes. The
 * constructor attaches deferred registers and two listeners to the mod bus, registers the configs,
 * and puts the rest on the game bus. Most handlers first narrow to the server side or to a
 * ServerPlayer, then call static hooks in a fixed order, and a few cancel the event. The one piece
 * of shared state, EATING_WHILE_FED, links a food's Start event to its Finish event. Command
 * registration attaches to the /rezero tree built elsewhere, so that tree must already exist when
 * it runs.
 */
package com.quarelio.spiritaddon;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.quarelio.spiritaddon.client.ClientPayloadHandlers;
import com.quarelio.spiritaddon.client.SpiritAddonClientConfig;
import com.quarelio.spiritaddon.network.CalamitySnowPayload;
import com.quarelio.spiritaddon.network.CarrySpiritPayload;
import com.quarelio.spiritaddon.network.ContractSyncPayload;
import com.quarelio.spiritaddon.network.EmergencyManifestPayload;
import com.quarelio.spiritaddon.network.GluttonyStatePayload;
import com.quarelio.spiritaddon.network.GluttonyUsePayload;
import com.quarelio.spiritaddon.network.HornActivationPayload;
import com.quarelio.spiritaddon.network.OniStatePayload;
import com.quarelio.spiritaddon.network.ServantListPayload;
import com.quarelio.spiritaddon.network.ServantManagementPayload;
import com.quarelio.spiritaddon.network.SmellingGlowPayload;
import com.quarelio.spiritaddon.network.SmellingPayload;
import com.quarelio.spiritaddon.network.SpiritFormPayload;
import com.quarelio.spiritaddon.network.SpiritKindPayload;
import com.quarelio.spiritaddon.network.SwordExplosionPayload;
import com.quarelio.spiritaddon.network.SwordSaintSkillPayload;
import com.quarelio.spiritaddon.network.WrathStatePayload;
import com.quarelio.spiritaddon.network.WrathUsePayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.network.PlayerStat;

/**
 * The mod's entry point: registers its entity types, configs and payloads, and joins each hook to
 * the event that starts it.
 */
@Mod("spiritaddon")
public final class SpiritAddon {
    /** Players who began eating with at least food_min_hunger hunger points. */
    private static final Set<UUID> EATING_WHILE_FED = ConcurrentHashMap.newKeySet();

    /**
     * The entity deferred registers go onto the mod bus during construction, so their types exist
     * before onAttributes calls get() on the two witch-factor types.
     */
    public SpiritAddon(IEventBus modBus, ModContainer container) {
        GluttonyEntities.ENTITIES.register(modBus);
        WrathEntities.ENTITIES.register(modBus);
        modBus.addListener(SpiritAddon::onAttributes);
        modBus.addListener(SpiritAddon::onRegisterPayloads);
        // All five are COMMON configs, loaded on both client and server, each in its own file
        // under the spiritaddon/ config folder.
        container.registerConfig(ModConfig.Type.COMMON, OniConfig.SPEC, "spiritaddon/oni.toml");
        container.registerConfig(ModConfig.Type.COMMON, SpiritConfig.SPEC, "spiritaddon/spirit.toml");
        container.registerConfig(ModConfig.Type.COMMON, GluttonyConfig.SPEC, "spiritaddon/gluttony.toml");
        container.registerConfig(ModConfig.Type.COMMON, WrathConfig.SPEC, "spiritaddon/wrath.toml");
        container.registerConfig(ModConfig.Type.COMMON, SwordSaintConfig.SPEC, "spiritaddon/sword_saint.toml");
        // Only the physical client registers the client config, so a dedicated server never loads
        // that client-package class.
        if (FMLEnvironment.dist.isClient()) {
            SpiritAddonClientConfig.register(container);
        }

        // The listeners from here on go on the game event bus, not the mod bus passed to the
        // constructor.
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(SpiritAddon::onServerStarting);
        bus.addListener(SpiritAddon::onServerStopping);
        bus.addListener(SpiritAddon::onServerTick);
        bus.addListener(SpiritAddon::onPlayerTick);
        bus.addListener(SpiritAddon::onLoggedIn);
        bus.addListener(SpiritAddon::onRespawn);
        bus.addListener(SpiritAddon::onChangedDimension);
        bus.addListener(SpiritAddon::onClone);
        bus.addListener(SpiritAddon::onStartTracking);
        bus.addListener(SpiritAddon::onEntityInteract);
        bus.addListener(SpiritAddon::onDeath);
        bus.addListener(SpiritAddon::onIncomingDamage);
        bus.addListener(SpiritAddon::onChangeTarget);
        bus.addListener(SpiritAddon::onFall);
        bus.addListener(SpiritAddon::onStartEating);
        bus.addListener(SpiritAddon::onFinishEating);
        // The only listener that points straight at another class instead of a dispatcher in this
        // one.
        bus.addListener(WrathSirius::onEffectAdded);
        bus.addListener(SpiritAddon::onJoin);
        bus.addListener(SpiritAddon::onEntityTick);
        bus.addListener(SpiritAddon::onRegisterCommands);
    }

    // ── mod bus ────────────────────────────────────────────────────────────

    private static void onAttributes(EntityAttributeCreationEvent event) {
        // Each custom living entity type needs an attribute map registered here before any
        // instance of it can be created.
        event.put(GluttonyEntities.GLUTTONY_WITCH_FACTOR.get(), GluttonyWitchFactorEntity.createAttributes().build());
        event.put(WrathEntities.WRATH_WITCH_FACTOR.get(), WrathWitchFactorEntity.createAttributes().build());
    }

    /** Client handlers are called from lambdas, so the client-only class loads only when one runs. */
    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The version string "1" covers every payload below, and client and server must register
        // the same version.
        PayloadRegistrar registrar = event.registrar("1");
        // Ten client-bound payloads. Each lambda ignores the context and hands the payload to the
        // client handler class.
        registrar.playToClient(ContractSyncPayload.TYPE, ContractSyncPayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleContractSync(p));
        registrar.playToClient(OniStatePayload.TYPE, OniStatePayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleOniState(p));
        registrar.playToClient(GluttonyStatePayload.TYPE, GluttonyStatePayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleGluttonyState(p));
        registrar.playToClient(WrathStatePayload.TYPE, WrathStatePayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleWrathState(p));
        registrar.playToClient(ServantListPayload.TYPE, ServantListPayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleServantList(p));
        registrar.playToClient(CarrySpiritPayload.TYPE, CarrySpiritPayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleCarrySpirit(p));
        registrar.playToClient(SmellingGlowPayload.TYPE, SmellingGlowPayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleSmellingGlow(p));
        registrar.playToClient(SpiritKindPayload.TYPE, SpiritKindPayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleSpiritKind(p));
        registrar.playToClient(SpiritFormPayload.TYPE, SpiritFormPayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleSpiritForm(p));
        registrar.playToClient(CalamitySnowPayload.TYPE, CalamitySnowPayload.STREAM_CODEC, (p, ctx) -> ClientPayloadHandlers.handleCalamitySnow(p));
        // Eight server-bound payloads. Each handler gets the payload and the sending player from
        // the context.
        registrar.playToServer(EmergencyManifestPayload.TYPE, EmergencyManifestPayload.STREAM_CODEC, (p, ctx) -> EmergencyManifestPayload.handle(p, ctx.player()));
        registrar.playToServer(GluttonyUsePayload.TYPE, GluttonyUsePayload.STREAM_CODEC, (p, ctx) -> GluttonyUsePayload.handle(p, ctx.player()));
        registrar.playToServer(HornActivationPayload.TYPE, HornActivationPayload.STREAM_CODEC, (p, ctx) -> HornActivationPayload.handle(p, ctx.player()));
        registrar.playToServer(ServantManagementPayload.TYPE, ServantManagementPayload.STREAM_CODEC, (p, ctx) -> ServantManagementPayload.handle(p, ctx.player()));
        registrar.playToServer(SmellingPayload.TYPE, SmellingPayload.STREAM_CODEC, (p, ctx) -> SmellingPayload.handle(p, ctx.player()));
        registrar.playToServer(SwordExplosionPayload.TYPE, SwordExplosionPayload.STREAM_CODEC, (p, ctx) -> SwordExplosionPayload.handle(p, ctx.player()));
        registrar.playToServer(SwordSaintSkillPayload.TYPE, SwordSaintSkillPayload.STREAM_CODEC, (p, ctx) -> SwordSaintSkillPayload.handle(p, ctx.player()));
        registrar.playToServer(WrathUsePayload.TYPE, WrathUsePayload.STREAM_CODEC, (p, ctx) -> WrathUsePayload.handle(p, ctx.player()));
    }

    // ── server lifecycle ───────────────────────────────────────────────────

    /** Presence loads before anything claims the factor; the calamity set before the snow spreads. */
    private static void onServerStarting(ServerStartingEvent event) {
        // The stopping handler calls these same six systems in the same order.
        GluttonyPresence.onServerStarting(event.getServer());
        GluttonyData.onServerStarting(event.getServer());
        // GluttonyCompatibility takes the whole event, while the others take only the server.
        GluttonyCompatibility.onServerStarting(event);
        GreatSpiritData.onServerStarting(event.getServer());
        CalamitySnow.onServerStarting(event.getServer());
        MabeastData.onServerStarting(event.getServer());
    }

    /**
     * Mirrors onServerStarting in order and membership. A system added to one list needs a
     * matching entry in the other.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        GluttonyPresence.onServerStopping(event.getServer());
        GluttonyData.onServerStopping();
        GluttonyCompatibility.onServerStopping(event);
        GreatSpiritData.onServerStopping();
        CalamitySnow.onServerStopping();
        MabeastData.onServerStopping();
    }

    /**
     * Post fires after the server's own tick work. ensureSpawn runs on every server tick.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        GluttonyCompatibility.onServerTick(event);
        GluttonyStun.onServerTick(event.getServer());
        CalamitySnow.tick(event.getServer());
        GluttonyWitchFactorEntity.ensureSpawn(event.getServer());
    }

    // ── players ────────────────────────────────────────────────────────────

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        // Player tick events also fire on the client, so only a ServerPlayer gets through.
        // TrueGluttony's stare runs last among these hooks.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        SpiritContracts.tick(player);
        GreatSpiritPact.tick(player);
        CalamitySnow.tickPlayer(player);
        SpiritKind.tick(player);
        SpiritFlight.tick(player);
        ServitudeData.tickPlayer(player);
        OniRace.tick(player);
        OniSmelling.tick(player);
        TrueGluttony.tick(player);
    }

    /**
     * The scores are settled (ensureStartingScore, ensureRolled) before their start announcements
     * are flushed. The Gluttony data sync and the Wrath sync come after, so the client gets the
     * settled values.
     */
    private static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        GreatSpiritPact.onLoggedIn(player);
        SpiritKind.sync(player);
        SpiritForm.sync(player);
        syncOni(player);
        GluttonyData.refresh(player);
        GluttonyCompatibility.ensureStartingScore(player);
        GluttonyCompatibility.flushStartAnnounce(player);
        GluttonyDataSync.sync(player);
        WrathCompatibility.ensureRolled(player);
        WrathCompatibility.flushStartAnnounce(player);
        WrathSirius.sync(player);
    }

    /**
     * Respawn and a dimension change share one resync, because both give the client a fresh player
     * entity that needs the mod's state again.
     */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) resync(player);
    }

    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) resync(player);
    }

    /**
     * Lighter than the login path: no Gluttony refresh or sync and no Wrath roll. It adds the
     * carrier size resync, which login does not do.
     */
    private static void resync(ServerPlayer player) {
        SpiritKind.sync(player);
        SpiritForm.sync(player);
        syncOni(player);
        WrathSirius.sync(player);
        SpiritSize.resyncCarrier(player);
    }

    /** The order RezeroCommandMixin uses: initialize, refresh the temp stats, then sync. */
    private static void syncOni(ServerPlayer player) {
        // Initialization runs for every player, so a player who is not Oni still gets whatever
        // state ensureInitialized sets up. Only Oni players get the refresh and sync.
        OniRace.ensureInitialized(player);
        if (OniRace.is(player)) {
            OniRace.refreshTempStats(player);
            OniRace.syncState(player);
        }
    }

    /** Whether a food is begun at food_min_hunger or above decides what finishing it gives. */
    private static void onStartEating(LivingEntityUseItemEvent.Start event) {
        // Only items with a food component count. For example, with food_min_hunger 18, a player
        // at 18 is added, while a player at 17 is removed, which clears any entry left by an
        // earlier meal that never finished.
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getItem().has(DataComponents.FOOD)) return;
        if (player.getFoodData().getFoodLevel() >= GluttonyConfig.FOOD_MIN_HUNGER.getAsInt()) {
            EATING_WHILE_FED.add(player.getUUID());
        } else {
            EATING_WHILE_FED.remove(player.getUUID());
        }
    }

    /**
     * Set.remove returns true only if the player was present, so each food Start at or above the
     * threshold pays FOOD_COMPATIBILITY_POINTS at most once. A meal begun below it pays nothing.
     * An entry from an interrupted meal stays until that player's next food Start.
     */
    private static void onFinishEating(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getItem().has(DataComponents.FOOD)
                && EATING_WHILE_FED.remove(player.getUUID())) {
            GluttonyCompatibility.add(player, GluttonyConfig.FOOD_COMPATIBILITY_POINTS.getAsInt());
        }
    }

    /** NeoForge carries only PlayerPersisted over, and the mod keeps its state in spiritaddon.* keys. */
    private static void onClone(PlayerEvent.Clone event) {
        // Both the new and the old player must be server players. The copy of the whole
        // spiritaddon.* key set runs first, and the per-system copies follow it.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getOriginal() instanceof ServerPlayer original)) return;
        SpiritContracts.copyAddonData(original, player);
        SpiritKind.copyKind(original, player);
        OniRace.copyToClone(original, player);
        // A death clone gets only copyAuthorityOnDeath. Any other clone, such as leaving the End,
        // gets the full GluttonyData copy.
        if (event.isWasDeath()) {
            GluttonyData.copyAuthorityOnDeath(original, player);
        } else {
            GluttonyData.copy(original, player);
        }
        GluttonyCompatibility.copy(original, player);
        // Servitude handles clones only on death. A dimension-return clone leaves it to the key
        // copy above.
        if (event.isWasDeath()) {
            ServitudeData.onDeathClone(original, player);
        }
    }

    /**
     * Form data goes only to watchers of another player. Size is synced for any tracked entity.
     */
    private static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer watcher)) return;
        if (event.getTarget() instanceof Player target) {
            SpiritForm.sendTo(watcher, target);
        }
        SpiritSize.syncTracking(watcher, event.getTarget());
    }

    private static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The interact event fires once per hand, so checking only the main hand keeps one click
        // from acting twice. Cancelling with SUCCESS stops vanilla handling and reports the click
        // as used.
        if (event.getHand() == InteractionHand.MAIN_HAND && SpiritSize.tryInteract(event.getEntity(), event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    // ── living entities ────────────────────────────────────────────────────

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Everything below runs only on the server, which is why the ServerLevel cast further down
        // holds.
        if (victim.level().isClientSide()) return;
        // A horn survival cancels the death and returns before any release, pact, kill credit or
        // factor drop runs.
        if (victim instanceof ServerPlayer player && OniRace.tryHornSurvival(player)) {
            event.setCanceled(true);
            return;
        }
        // Whether the pact will rewind this death is worked out before the servitude check. The
        // check also takes isCanceled, which another listener may have set.
        boolean rewinds = victim instanceof ServerPlayer player && GreatSpiritPact.deathWillRewind(player);
        if (ServitudeRules.shouldReleaseOnDeath(ServitudeData.owner(victim) != null, event.isCanceled(), rewinds)) {
            ServitudeData.onDeath(victim);
        }
        // Every dying player tells the pact. Spirits and contractors go to separate handlers.
        if (victim instanceof ServerPlayer player) {
            if (SpiritRace.is(player)) {
                GreatSpiritPact.onSpiritDeath(player);
            } else {
                GreatSpiritPact.onContractorDeath(player);
            }
        }
        // getEntity is the responsible entity, such as a shooter rather than its arrow, so ranged
        // kills credit the player too.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            WrathCompatibility.onKill(killer, victim);
        }
        ServerLevel level = (ServerLevel) victim.level();
        // A mob that holds the factor has its authority cleared and drops the factor where it
        // died. A player is handled in the next branch.
        if (victim instanceof Mob mob && GluttonyMobAuthority.isHolder(mob)) {
            GluttonyMobAuthority.clear(mob);
            GluttonyWitchFactorEntity.dropAt(level, mob.position());
        } else if (victim instanceof ServerPlayer player && GluttonyData.witchFactor(player)) {
            // The holder lets go first, or the dropped factor finds itself still claimed.
            GluttonyData.dropFactorKeepAuthority(player);
            GluttonyWitchFactorEntity.dropAt(level, player.position());
        }
        // Only non-players are forgotten, so a player's compatibility score outlives death.
        if (!(victim instanceof Player)) {
            GluttonyCompatibility.forget(victim);
        }
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Both explosion damage types count for the Sword Saint blast immunity.
        boolean explosion = event.getSource().is(DamageTypes.EXPLOSION) || event.getSource().is(DamageTypes.PLAYER_EXPLOSION);
        // && binds tighter than ||, so the blast check applies only to explosions hitting a
        // Player. Any of the three conditions cancels the damage before the Wrath and Mabeast
        // hooks see it.
        if (ServitudeData.blocksDamage(event.getSource(), victim) || Mabeast.blocksDamage(event.getSource(), victim)
                || explosion && victim instanceof Player player && SwordExplosion.isBlastImmune(player)) {
            event.setCanceled(true);
            return;
        }
        WrathSirius.onIncomingDamage(event);
        Mabeast.onGluttonyHurt(victim, event.getSource());
        // Environmental damage has no attacking entity, so only living attackers reach
        // onGluttonyStruck.
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            Mabeast.onGluttonyStruck(attacker, victim);
        }
    }

    private static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity next = event.getNewAboutToBeSetTarget();
        // A null new target means the mob is dropping its target, and that is never blocked.
        if (next != null && (ServitudeData.blocksTarget(event.getEntity(), next) || Mabeast.blocksTarget(event.getEntity(), next))) {
            event.setCanceled(true);
        }
    }

    private static void onFall(LivingFallEvent event) {
        // Consumed on use, so the protection cancels a single fall.
        if (SpiritSize.consumeFallProtection(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        // Runs only for living entities joining a server level. The stun and Mabeast hooks see
        // every one of them.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity living)) return;
        GluttonyStun.onJoin(living);
        Mabeast.onJoin(living);
        // The factor entity is itself a living entity, so it is tested before the general Mob
        // branch. It never goes through possession.
        if (living instanceof GluttonyWitchFactorEntity factor) {
            GluttonyWitchFactorEntity.onJoin(factor);
        } else if (living instanceof Mob mob) {
            GluttonyMobAuthority.onJoin(mob);
            GluttonyWitchFactorEntity.tryPossessJoiningMob(mob);
        }
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        // Runs after each server-side mob tick. Players and non-mob entities are skipped.
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof Mob mob)) return;
        GluttonyActions.tickMob(mob);
        ServitudeData.tick(mob);
        Mabeast.tick(mob);
    }

    // ── commands ───────────────────────────────────────────────────────────

    /**
     * Runs after the base mod has built /rezero. The admin handlers hang under its existing nodes
     * the way OniCommands attaches, each with permission 2 and the target argument "player".
     */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The contract command does not depend on /rezero, so it is registered even when the
        // lookup below fails.
        ContractCommand.register(dispatcher);
        CommandNode<CommandSourceStack> rezero = dispatcher.getRoot().getChild("rezero");
        // Without /rezero nothing else is registered, not even templevels.
        if (rezero == null) return;
        CommandNode<CommandSourceStack> authority = rezero.getChild("authority");
        // Each level is looked up only if its parent exists. The Gluttony and Wrath commands
        // attach only when /rezero authority set is present.
        CommandNode<CommandSourceStack> set = authority == null ? null : authority.getChild("set");
        if (set != null) {
            GluttonyCommand.register(set);
            WrathCommand.register(set);
        }
        CommandNode<CommandSourceStack> spirit = rezero.getChild("spirit");
        if (spirit != null) {
            // The permission check sits on the literal, so the whole kind subtree is hidden from
            // sources below level 2.
            spirit.addChild(Commands.literal("kind").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.literal("show").executes(ctx -> SpiritKind.showCommand(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"))))
                            .then(Commands.literal("set").then(Commands.argument("kind", StringArgumentType.word())
                                    .executes(ctx -> SpiritKind.setCommand(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), StringArgumentType.getString(ctx, "kind")))))
                            .then(Commands.literal("reroll").executes(ctx -> SpiritKind.rerollCommand(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                    .build());
            spirit.addChild(Commands.literal("rank").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.literal("show").executes(ctx -> SpiritRanks.showCommand(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"))))
                            .then(Commands.literal("set").then(Commands.argument("rank", StringArgumentType.word())
                                    .executes(ctx -> SpiritRanks.setCommand(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), StringArgumentType.getString(ctx, "rank")))))
                            .then(Commands.literal("reroll").executes(ctx -> SpiritRanks.rerollCommand(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                    .build());
            spirit.addChild(Commands.literal("size").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.literal("reroll").executes(ctx -> SpiritSize.rerollCommand(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                    .build());
        }
        // This builds /rezero templevels <player> <stat> <amount>, with one literal per PlayerStat
        // under its lowercase enum name.
        LiteralArgumentBuilder<CommandSourceStack> tempLevels = Commands.literal("templevels").requires(s -> s.hasPermission(2));
        var target = Commands.argument("player", EntityArgument.player());
        for (PlayerStat stat : PlayerStat.values()) {
            // IntegerArgumentType.integer() has no bounds, so negative amounts pass through to
            // grant.
            target.then(Commands.literal(stat.name().toLowerCase()).then(Commands.argument("amount", IntegerArgumentType.integer())
                    .executes(ctx -> {
                        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                        // grant returns the new total. That total appears in the feedback and is
                        // the command's result value.
                        int total = AdminTempLevels.grant(player, stat, IntegerArgumentType.getInteger(ctx, "amount"));
                        // Refreshed after the grant so the stat effects reflect the new total.
                        StatEffects.refresh(player);
                        // The true flag also shows the success message to other operators.
                        ctx.getSource().sendSuccess(() -> Component.translatable("spiritaddon.command.admin_temp_levels",
                                player.getName(), total, stat.name()).withStyle(ChatFormatting.AQUA), true);
                        return total;
                    })));
        }
        // Attached directly under /rezero, not under spirit, so it exists even without the spirit
        // node.
        rezero.addChild(tempLevels.then(target).build());
    }
}
