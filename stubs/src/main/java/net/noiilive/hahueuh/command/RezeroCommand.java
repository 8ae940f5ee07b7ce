// Stand-in for the base mod's RezeroCommand: the /rezero command tree (admin tools, allies, checkpoints, read-outs).
package net.noiilive.hahueuh.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.noiilive.hahueuh.AbilityCooldownResync;
import net.noiilive.hahueuh.BookOfLifeStats;
import net.noiilive.hahueuh.ChunkManaData;
import net.noiilive.hahueuh.ChunkMiasmaData;
import net.noiilive.hahueuh.CombatTempStats;
import net.noiilive.hahueuh.ConfigMagic;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.EntityStats;
import net.noiilive.hahueuh.GateStrain;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.MagicGate;
import net.noiilive.hahueuh.MagicSchool;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.MobWitchFactor;
import net.noiilive.hahueuh.NamedSpirit;
import net.noiilive.hahueuh.PlayerLifespan;
import net.noiilive.hahueuh.SpiritArts;
import net.noiilive.hahueuh.SpiritBinding;
import net.noiilive.hahueuh.SpiritCommuneFlow;
import net.noiilive.hahueuh.SpiritContracts;
import net.noiilive.hahueuh.SpiritData;
import net.noiilive.hahueuh.SpiritRecord;
import net.noiilive.hahueuh.SpiritRevocations;
import net.noiilive.hahueuh.SpiritSummons;
import net.noiilive.hahueuh.StartingMagic;
import net.noiilive.hahueuh.StatBonuses;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.TempSpirits;
import net.noiilive.hahueuh.TemporaryContract;
import net.noiilive.hahueuh.VisionOfLife;
import net.noiilive.hahueuh.WitchFactorEntity;
import net.noiilive.hahueuh.WitchFactors;
import net.noiilive.hahueuh.magic.Spell;
import net.noiilive.hahueuh.magic.SpellCasting;
import net.noiilive.hahueuh.network.GateStatus;
import net.noiilive.hahueuh.network.PlayerRace;
import net.noiilive.hahueuh.network.PlayerStat;
import net.noiilive.hahueuh.network.StatEntry;
import net.noiilive.hahueuh.network.WitchFactorAuthority;
import net.noiilive.hahueuh.snapshot.PlayerAuthorityManager;
import net.noiilive.hahueuh.snapshot.SnapshotManager.CheckpointSlot;

public final class RezeroCommand {
    private static final Predicate<CommandSourceStack> ADMIN = source -> source.hasPermission(2);

    private RezeroCommand() {
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("rezero")
                .then(race())
                .then(Commands.literal("data").requires(ADMIN).then(Commands.literal("clear").then(player().executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    wipePlayerData(target);
                    ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.data_cleared", target.getName()), true);
                    return 1;
                }))))
                .then(Commands.literal("revive").requires(ADMIN).then(player().executes(RezeroCommand::runRevive)))
                .then(spirit())
                .then(ally())
                .then(authority())
                .then(Commands.literal("oni").requires(ADMIN))
                .then(checkpoint())
                .then(Commands.literal("cooldowns").requires(ADMIN).then(Commands.literal("clear").then(player().executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    AbilityCooldownResync.clearAllFor(target);
                    ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.cooldowns_cleared", target.getName()), true);
                    return 1;
                }))))
                .then(Commands.literal("stats").requires(ADMIN).then(living().executes(ctx -> showStats(ctx.getSource(), CommandTargets.living(ctx, "player")))))
                .then(gate())
                .then(Commands.literal("strain").requires(ADMIN).then(player()
                        .then(Commands.literal("add").then(Commands.argument("amount", IntegerArgumentType.integer()).executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                            GateStrain.addStrain(target, IntegerArgumentType.getInteger(ctx, "amount"));
                            return tellStrain(ctx.getSource(), target);
                        })))
                        .then(Commands.literal("set").then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                            GateStrain.setStrain(target, IntegerArgumentType.getInteger(ctx, "amount"));
                            return tellStrain(ctx.getSource(), target);
                        })))))
                .then(protection())
                .then(cast())
                .then(Commands.literal("charge").requires(ADMIN).then(player()
                        .then(Commands.literal("start").executes(ctx -> charge(ctx, true)))
                        .then(Commands.literal("stop").executes(ctx -> charge(ctx, false)))))
                .then(chunk())
                .then(tempStat())
                .then(Commands.literal("vision").requires(ADMIN).then(player().executes(ctx -> {
                    VisionOfLife.scan(EntityArgument.getPlayer(ctx, "player"));
                    return 1;
                })))
                .then(witchFactorSpawn()));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, EntitySelector> player() {
        return Commands.argument("player", EntityArgument.player());
    }

    private static RequiredArgumentBuilder<CommandSourceStack, EntitySelector> living() {
        return Commands.argument("player", EntityArgument.entity());
    }

    private static String lower(Enum<?> e) {
        return e.name().toLowerCase(Locale.ROOT);
    }

    // ---- race ----

    private static LiteralArgumentBuilder<CommandSourceStack> race() {
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> target = player();
        for (PlayerRace race : PlayerRace.values()) {
            target.then(Commands.literal(race.id).executes(ctx -> runSetRace(ctx, race)));
        }
        return Commands.literal("race").requires(ADMIN).then(Commands.literal("set").then(target));
    }

    /** Sets the race, rolls the race's lifespan and the starting gate. */
    public static int runSetRace(CommandContext<CommandSourceStack> ctx, PlayerRace race) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        target.setData(ModAttachments.PLAYER_RACE.get(), race);
        int lifespan = PlayerLifespan.roll(target, race);
        StartingMagic.rollGate(target, false);
        StatEffects.refresh(target);
        ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.race_set", target.getName(),
                Component.translatable(race.translationKey), lifespan), true);
        return 1;
    }

    /** Resets the player's base-mod data to a newcomer's. */
    public static void wipePlayerData(ServerPlayer target) {
        MinecraftServer server = target.server;
        int named = target.getData(ModAttachments.PLAYER_NAMED_SPIRITS.get());
        for (NamedSpirit spirit : NamedSpirit.values()) {
            if (SpiritContracts.hasNamed(named, spirit)) {
                SpiritRevocations.get(server).clearOwner(spirit, target.getUUID());
                SpiritSummons.onNamedReleased(server, target.getUUID(), spirit);
            }
        }
        target.setData(ModAttachments.PLAYER_RACE.get(), PlayerRace.HUMAN);
        target.setData(ModAttachments.PLAYER_OD_CURRENT.get(), SpellCasting.OD_MAX);
        target.setData(ModAttachments.PLAYER_OD_DEPLETED.get(), false);
        target.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), 0);
        target.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.CLOSED);
        target.setData(ModAttachments.PLAYER_GATE_STRAIN.get(), 0);
        target.setData(ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT.get(), -1);
        target.setData(ModAttachments.PLAYER_NAMED_SPIRITS.get(), 0);
        target.setData(ModAttachments.PLAYER_DIVINE_PROTECTIONS.get(), new CompoundTag());
        target.setData(ModAttachments.PLAYER_LIFESPAN.get(), 0);
        target.setData(ModAttachments.PLAYER_MAGIC_SCHOOLS.get(), 0);
        target.setData(ModAttachments.ENTITY_STATS.get(), new CompoundTag());
        target.setData(ModAttachments.PLAYER_SPIRITS.get(), new CompoundTag());
        for (String key : List.copyOf(target.getPersistentData().getAllKeys())) {
            if (key.startsWith("hahueuh.")) target.getPersistentData().remove(key);
        }
        HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager().clear(target.getUUID());
        HahUeuh.SPELL_CASTING.clearCooldowns(target);
        HahUeuh.SPELL_CASTING.stopCasting(target);
        HahUeuh.MANA_CHARGING.setCharging(target, false);
        SpiritCommuneFlow.clear(target.getUUID());
        StatEffects.refresh(target);
        HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(target);
    }

    /** Brings a dead player back at full health. */
    public static int runRevive(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        if (!target.isDeadOrDying()) {
            ctx.getSource().sendFailure(Component.translatable("hahueuh.command.revive_not_dead", target.getName()));
            return 0;
        }
        target.clearDeath();
        target.setPose(Pose.STANDING);
        target.setHealth(target.getMaxHealth());
        target.removeAllEffects();
        target.fallDistance = 0;
        target.setData(ModAttachments.PLAYER_OD_DEPLETED.get(), false);
        ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.revived", target.getName()), true);
        return 1;
    }

    // ---- spirits ----

    private static LiteralArgumentBuilder<CommandSourceStack> spirit() {
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> named = player();
        for (NamedSpirit spirit : NamedSpirit.values()) {
            named.then(Commands.literal(spirit.id).executes(ctx -> runSpiritAddNamed(ctx, spirit)));
        }
        return Commands.literal("spirit")
                .then(Commands.literal("add").requires(ADMIN).then(Commands.literal("named").then(named)))
                .then(Commands.literal("commune")
                        .then(Commands.literal("accept").executes(ctx -> resolve(ctx, true)))
                        .then(Commands.literal("decline").executes(ctx -> resolve(ctx, false)))
                        .then(player().requires(ADMIN).executes(ctx -> {
                            SpiritCommuneFlow.attempt(EntityArgument.getPlayer(ctx, "player"));
                            return 1;
                        })))
                .then(Commands.literal("contract").requires(ADMIN).then(player().executes(ctx -> {
                    TemporaryContract.attempt(EntityArgument.getPlayer(ctx, "player"));
                    return 1;
                })))
                .then(Commands.literal("menu").requires(ADMIN).then(player().executes(ctx -> {
                    SpiritBinding.openMenu(EntityArgument.getPlayer(ctx, "player"));
                    return 1;
                })))
                .then(Commands.literal("bind").requires(ADMIN).then(player().executes(ctx ->
                        SpiritBinding.bindNext(EntityArgument.getPlayer(ctx, "player")) ? 1 : 0)))
                .then(Commands.literal("list").requires(ADMIN).then(player().executes(ctx -> listSpirits(ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player")))));
    }

    /** Gives the named spirit to the player. */
    public static int runSpiritAddNamed(CommandContext<CommandSourceStack> ctx, NamedSpirit spirit) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        SpiritArts.transferNamed(ctx.getSource().getServer(), spirit, target);
        ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.spirit_added",
                Component.translatable(spirit.translationKey), target.getName()), true);
        return 1;
    }

    private static int resolve(CommandContext<CommandSourceStack> ctx, boolean accept) throws CommandSyntaxException {
        SpiritCommuneFlow.resolve(ctx.getSource().getPlayerOrException(), accept);
        return 1;
    }

    private static int listSpirits(CommandSourceStack source, ServerPlayer target) {
        int mask = target.getData(ModAttachments.PLAYER_NAMED_SPIRITS.get());
        List<String> named = new ArrayList<>();
        for (NamedSpirit spirit : NamedSpirit.values()) {
            if (SpiritContracts.hasNamed(mask, spirit)) named.add(Component.translatable(spirit.translationKey).getString());
        }
        List<String> schools = new ArrayList<>();
        for (MagicSchool school : MagicSchool.values()) {
            if (school.heldBy(target)) schools.add(Component.translatable(school.translationKey()).getString());
        }
        List<SpiritRecord> roster = SpiritData.roster(target);
        source.sendSuccess(() -> Component.translatable("hahueuh.command.spirit_list", target.getName(), roster.size(),
                TempSpirits.all(target).size(), join(named), join(schools)), false);
        for (SpiritRecord spirit : roster) {
            source.sendSuccess(() -> Component.translatable("hahueuh.command.spirit_list_entry", spirit.displayName(),
                    Component.translatable(spirit.rank().translationKey()), Component.translatable(spirit.school().translationKey())), false);
        }
        return roster.size();
    }

    // ---- allies (any player) ----

    private static LiteralArgumentBuilder<CommandSourceStack> ally() {
        return Commands.literal("ally")
                .then(Commands.literal("request").then(player().executes(ctx -> {
                    HahUeuh.PLAYER_ALLIES.requestAlly(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player").getGameProfile());
                    return 1;
                })))
                .then(Commands.literal("accept").then(player().executes(ctx -> {
                    HahUeuh.PLAYER_ALLIES.acceptRequest(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player").getGameProfile());
                    return 1;
                })))
                .then(Commands.literal("remove").then(player().executes(ctx -> {
                    HahUeuh.PLAYER_ALLIES.removeAlly(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "player").getGameProfile());
                    return 1;
                })))
                .then(Commands.literal("attacks").then(Commands.argument("value", BoolArgumentType.bool()).executes(ctx -> {
                    ServerPlayer self = ctx.getSource().getPlayerOrException();
                    boolean value = BoolArgumentType.getBool(ctx, "value");
                    HahUeuh.PLAYER_ALLIES.setAllyAttacks(self.getUUID(), value);
                    ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.ally_attacks", value), false);
                    return 1;
                })))
                .then(Commands.literal("list").executes(ctx -> {
                    ServerPlayer self = ctx.getSource().getPlayerOrException();
                    List<String> names = new ArrayList<>();
                    for (UUID id : HahUeuh.PLAYER_ALLIES.alliesOf(self.getUUID())) {
                        names.add(self.server.getProfileCache().get(id).map(p -> p.getName()).orElse(id.toString()));
                    }
                    ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.ally_list", join(names)), false);
                    return names.size();
                }));
    }

    // ---- authorities ----

    private static LiteralArgumentBuilder<CommandSourceStack> authority() {
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> target = living();
        for (WitchFactorAuthority authority : WitchFactorAuthority.values()) {
            if (authority == WitchFactorAuthority.NONE) continue;
            target.then(Commands.literal(lower(authority))
                    .then(Commands.literal("acquired").then(Commands.argument("value", BoolArgumentType.bool()).executes(ctx ->
                            setAuthority(ctx.getSource(), CommandTargets.living(ctx, "player"), authority, false, BoolArgumentType.getBool(ctx, "value")))))
                    .then(Commands.literal("witchfactor").then(Commands.argument("value", BoolArgumentType.bool()).executes(ctx ->
                            setAuthority(ctx.getSource(), CommandTargets.living(ctx, "player"), authority, true, BoolArgumentType.getBool(ctx, "value"))))));
        }
        target.then(Commands.literal("sage_candidate").then(Commands.argument("value", BoolArgumentType.bool()).executes(ctx -> {
            LivingEntity entity = CommandTargets.living(ctx, "player");
            boolean value = BoolArgumentType.getBool(ctx, "value");
            if (!(entity instanceof ServerPlayer player)) {
                ctx.getSource().sendFailure(Component.translatable("hahueuh.command.witch_factor_invalid_target"));
                return 0;
            }
            HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager().setSageCandidate(player.getUUID(), value);
            ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.sage_candidate_set", player.getName(), value), true);
            return 1;
        })));
        return Commands.literal("authority").requires(ADMIN).then(Commands.literal("set").then(target));
    }

    /** Grants or takes a base authority ({@code witchFactor} false) or its witch factor, from a player or a mob. */
    private static int setAuthority(CommandSourceStack source, LivingEntity entity, WitchFactorAuthority authority, boolean witchFactor, boolean value) {
        String key = witchFactor ? "hahueuh.command.witch_factor_set" : "hahueuh.command.authority_set";
        Component sin = Component.translatable(authority.translationKey);
        if (entity instanceof ServerPlayer player) {
            PlayerAuthorityManager manager = HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager();
            if (value) {
                Component refusal = WitchFactors.refusal(player, authority, witchFactor);
                if (refusal != null) {
                    source.sendFailure(refusal);
                    return 0;
                }
                WitchFactors.grant(player, authority, witchFactor);
            } else {
                manager.setWitchFactor(player.getUUID(), authority, false);
                if (!witchFactor) manager.setAuthority(player.getUUID(), authority, false);
                HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(player);
            }
        } else if (witchFactor && entity instanceof Mob mob && WitchFactors.canTake(mob)) {
            MobWitchFactor.set(mob, value ? authority : WitchFactorAuthority.NONE);
        } else {
            source.sendFailure(Component.translatable("hahueuh.command.witch_factor_invalid_target"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable(key, entity.getName(), sin, value), true);
        return 1;
    }

    // ---- checkpoints ----

    private static LiteralArgumentBuilder<CommandSourceStack> checkpoint() {
        LiteralArgumentBuilder<CommandSourceStack> create = Commands.literal("create").executes(ctx -> createCheckpoint(ctx.getSource(), CheckpointSlot.PRIMARY));
        LiteralArgumentBuilder<CommandSourceStack> rollback = Commands.literal("rollback").executes(ctx -> rollback(ctx.getSource(), CheckpointSlot.PRIMARY));
        for (CheckpointSlot slot : CheckpointSlot.values()) {
            create.then(Commands.literal(slot.id()).executes(ctx -> createCheckpoint(ctx.getSource(), slot)));
            rollback.then(Commands.literal(slot.id()).executes(ctx -> rollback(ctx.getSource(), slot)));
        }
        return Commands.literal("checkpoint").requires(ADMIN).then(create).then(rollback);
    }

    private static int createCheckpoint(CommandSourceStack source, CheckpointSlot slot) {
        HahUeuh.SNAPSHOT_MANAGER.createSnapshot(slot, "command by " + source.getTextName());
        int players = source.getServer().getPlayerList().getPlayerCount();
        source.sendSuccess(() -> Component.translatable("hahueuh.command.checkpoint_created", slot.id(), players), true);
        return 1;
    }

    private static int rollback(CommandSourceStack source, CheckpointSlot slot) {
        if (!HahUeuh.SNAPSHOT_MANAGER.performRollback(slot)) {
            source.sendFailure(Component.translatable("hahueuh.command.checkpoint_missing", slot.id()));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("hahueuh.command.checkpoint_rolled_back", slot.id()), true);
        return 1;
    }

    // ---- read-outs and magic ----

    private static int showStats(CommandSourceStack source, LivingEntity target) {
        source.sendSuccess(() -> Component.translatable("hahueuh.command.stats_header", target.getName()), false);
        for (PlayerStat stat : PlayerStat.values()) {
            StatEntry entry = EntityStats.get(target, stat);
            int live = CombatTempStats.liveBonus(target, stat);
            source.sendSuccess(() -> Component.translatable("hahueuh.command.stats_line", lower(stat), entry.level(), live,
                    StatBonuses.levelCap(entry), entry.proficiency(), entry.capacity()), false);
        }
        List<String> protections = new ArrayList<>();
        for (DivineProtections.DivineProtection protection : DivineProtections.all()) {
            if (DivineProtections.holds(target, protection.id())) protections.add(Component.translatable(protection.translationKey()).getString());
        }
        source.sendSuccess(() -> Component.translatable("hahueuh.command.stats_protections", join(protections)), false);
        if (target instanceof ServerPlayer player) {
            source.sendSuccess(() -> Component.translatable("hahueuh.command.stats_life",
                    Component.translatable(player.getData(ModAttachments.PLAYER_RACE.get()).translationKey),
                    player.getData(ModAttachments.PLAYER_LIFESPAN.get())), false);
            source.sendSuccess(() -> Component.translatable("hahueuh.command.stats_mana",
                    player.getData(ModAttachments.PLAYER_MANA_CURRENT.get()), BookOfLifeStats.maxMana(player),
                    player.getData(ModAttachments.PLAYER_OD_CURRENT.get()), SpellCasting.OD_MAX), false);
            source.sendSuccess(() -> Component.translatable("hahueuh.command.stats_gate", lower(MagicGate.statusOf(player)),
                    player.getData(ModAttachments.PLAYER_GATE_STRAIN.get())), false);
            PlayerAuthorityManager manager = HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager();
            List<String> authorities = new ArrayList<>();
            List<String> witchFactors = new ArrayList<>();
            for (WitchFactorAuthority authority : WitchFactorAuthority.values()) {
                String name = Component.translatable(authority.translationKey).getString();
                if (manager.hasAuthority(player.getUUID(), authority)) authorities.add(name);
                if (manager.hasWitchFactor(player.getUUID(), authority)) witchFactors.add(name);
            }
            source.sendSuccess(() -> Component.translatable("hahueuh.command.stats_authorities", join(authorities), join(witchFactors),
                    manager.isSageCandidate(player.getUUID()), manager.hasAnyWitchFactor(player.getUUID())), false);
        } else {
            source.sendSuccess(() -> Component.translatable("hahueuh.command.stats_mob_witch_factor",
                    Component.translatable(MobWitchFactor.authorityOf(target).translationKey)), false);
        }
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> gate() {
        return Commands.literal("gate").requires(ADMIN).then(player()
                .then(Commands.literal("cripple").executes(ctx -> gate(ctx, 0)))
                .then(Commands.literal("open").executes(ctx -> gate(ctx, 1)))
                .then(Commands.literal("destroy").executes(ctx -> gate(ctx, 2))));
    }

    private static int gate(CommandContext<CommandSourceStack> ctx, int action) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        switch (action) {
            case 0 -> MagicGate.crippleFor(target);
            case 1 -> MagicGate.openFor(target);
            default -> MagicGate.destroyFor(target);
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.gate_set", target.getName(),
                lower(MagicGate.statusOf(target)), BookOfLifeStats.maxMana(target)), true);
        return 1;
    }

    private static int tellStrain(CommandSourceStack source, ServerPlayer target) {
        source.sendSuccess(() -> Component.translatable("hahueuh.command.strain_set", target.getName(),
                target.getData(ModAttachments.PLAYER_GATE_STRAIN.get()), lower(MagicGate.statusOf(target))), true);
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> protection() {
        LiteralArgumentBuilder<CommandSourceStack> grant = Commands.literal("grant");
        for (DivineProtections.DivineProtection protection : DivineProtections.all()) {
            grant.then(Commands.literal(protection.id().getPath()).executes(ctx -> {
                LivingEntity target = CommandTargets.living(ctx, "player");
                Component name = Component.translatable(protection.translationKey());
                if (!DivineProtections.grantTo(target, protection.id())) {
                    ctx.getSource().sendFailure(Component.translatable("hahueuh.command.protection_refused", target.getName(), name));
                    return 0;
                }
                ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.protection_granted", target.getName(), name), true);
                return 1;
            }));
        }
        return Commands.literal("protection").requires(ADMIN).then(living()
                .then(grant)
                .then(Commands.literal("reroll").executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    DivineProtections.reroll(target);
                    List<String> names = new ArrayList<>();
                    for (ResourceLocation id : DivineProtections.held(target)) {
                        names.add(Component.translatable(DivineProtections.get(id).translationKey()).getString());
                    }
                    ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.protections_rerolled", target.getName(), join(names)), true);
                    return names.size();
                })));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> cast() {
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> target = player();
        for (Spell spell : Spell.all()) {
            target.then(Commands.literal(spell.id().getPath()).executes(ctx -> {
                HahUeuh.SPELL_CASTING.startCast(EntityArgument.getPlayer(ctx, "player"), spell, true, false);
                return 1;
            }));
        }
        target.then(Commands.literal("stop").executes(ctx -> {
            HahUeuh.SPELL_CASTING.stopCasting(EntityArgument.getPlayer(ctx, "player"));
            return 1;
        }));
        return Commands.literal("cast").requires(ADMIN).then(target);
    }

    private static int charge(CommandContext<CommandSourceStack> ctx, boolean start) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        HahUeuh.MANA_CHARGING.setCharging(target, start);
        ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.charging", target.getName(),
                HahUeuh.MANA_CHARGING.isCharging(target)), false);
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> chunk() {
        return Commands.literal("chunk").requires(ADMIN)
                .then(Commands.literal("get").executes(ctx -> tellChunk(ctx.getSource())))
                .then(Commands.literal("mana").then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(ctx -> {
                    ChunkManaData.set(chunkAt(ctx.getSource()), IntegerArgumentType.getInteger(ctx, "amount"));
                    return tellChunk(ctx.getSource());
                })))
                .then(Commands.literal("miasma").then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(ctx -> {
                    ChunkMiasmaData.set(chunkAt(ctx.getSource()), IntegerArgumentType.getInteger(ctx, "amount"));
                    return tellChunk(ctx.getSource());
                })));
    }

    private static LevelChunk chunkAt(CommandSourceStack source) {
        return source.getLevel().getChunkAt(BlockPos.containing(source.getPosition().x, source.getPosition().y, source.getPosition().z));
    }

    private static int tellChunk(CommandSourceStack source) {
        LevelChunk chunk = chunkAt(source);
        int x = chunk.getPos().x;
        int z = chunk.getPos().z;
        source.sendSuccess(() -> Component.translatable("hahueuh.command.chunk_mana_get", x, z, ChunkManaData.available(chunk),
                ConfigMagic.CHUNK_AMBIENT_MANA_CAP.getAsInt()), false);
        source.sendSuccess(() -> Component.translatable("hahueuh.command.chunk_miasma_get", x, z, ChunkMiasmaData.get(chunk),
                ConfigMagic.MIASMA_CAP.getAsInt()), false);
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> tempStat() {
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> target = living();
        for (PlayerStat stat : PlayerStat.values()) {
            target.then(Commands.literal(lower(stat)).then(Commands.argument("amount", IntegerArgumentType.integer())
                    .then(Commands.argument("seconds", IntegerArgumentType.integer(1)).executes(ctx -> {
                        LivingEntity entity = CommandTargets.living(ctx, "player");
                        int amount = IntegerArgumentType.getInteger(ctx, "amount");
                        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                        CombatTempStats.grant(entity, stat, amount, seconds);
                        if (entity instanceof Player player) StatEffects.refresh(player); else StatEffects.applyAttributes(entity);
                        ctx.getSource().sendSuccess(() -> Component.translatable("hahueuh.command.tempstat", entity.getName(), amount,
                                lower(stat), seconds), true);
                        return 1;
                    }))));
        }
        return Commands.literal("tempstat").requires(ADMIN).then(target);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> witchFactorSpawn() {
        LiteralArgumentBuilder<CommandSourceStack> spawn = Commands.literal("spawn");
        for (WitchFactorAuthority authority : WitchFactorAuthority.values()) {
            if (authority == WitchFactorAuthority.NONE) continue;
            spawn.then(Commands.literal(lower(authority)).executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                WitchFactorEntity factor = WitchFactorEntity.spawn(source.getLevel(), source.getPosition(), authority);
                source.sendSuccess(() -> Component.translatable("hahueuh.command.witch_factor_spawned",
                        Component.translatable(authority.translationKey), factor.getId()), true);
                return 1;
            }));
        }
        return Commands.literal("witchfactor").requires(ADMIN).then(spawn);
    }

    private static MutableComponent join(List<String> parts) {
        return parts.isEmpty() ? Component.translatable("hahueuh.command.none") : Component.literal(String.join(", ", parts));
    }
}
