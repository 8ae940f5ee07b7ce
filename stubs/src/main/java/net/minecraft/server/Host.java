// Host part: starts the game the way the real launcher would (mods loaded with their mixins, an integrated server
// and one stand-in client) and carries out the console's lines, what a player does with mouse and keys.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.ClientConsole;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Host {
    private static boolean loaded;
    private final MinecraftServer server;

    private Host(MinecraftServer server) {
        this.server = server;
    }

    /** Loads the mods once per process (as the launcher does), then starts a server on the given folder. */
    public static synchronized Host start(Path runDir) {
        if (!loaded) {
            FMLEnvironment.dist = Dist.CLIENT;
            BuiltInRegistries.bootstrap();
            NeoForgeRegistries.ATTACHMENT_TYPES.getClass();
            ModLoader.load(Dist.CLIENT, runDir);
            ModLoader.postModBusEvent(new EntityAttributeCreationEvent());
            ModLoader.postModBusEvent(new RegisterPayloadHandlersEvent());
            Minecraft.init();
            loaded = true;
        }
        MinecraftServer server = new MinecraftServer(runDir.resolve("world"));
        server.start();
        return new Host(server);
    }

    public MinecraftServer server() {
        return server;
    }

    public void stop() {
        ClientConsole.detach();
        server.stop();
    }

    /** One server tick, then one client tick. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            ClientConsole.tick();
        }
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    /** A player's name, or #id for any entity. */
    public Entity target(String text) {
        if (text.startsWith("#")) {
            int id = Integer.parseInt(text.substring(1));
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(id);
                if (entity != null) return entity;
            }
            throw new IllegalArgumentException("No entity #" + id);
        }
        return player(text);
    }

    private LivingEntity living(String text) {
        if (target(text) instanceof LivingEntity living) return living;
        throw new IllegalArgumentException(text + " is not a living entity");
    }

    /** Runs a command as the console (permission 4); what it answers is printed. */
    public int command(String line) {
        return server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    public int commandAs(String name, String line) {
        return server.getCommands().performPrefixedCommand(CommandSourceStack.of(player(name)), line);
    }

    /** Carries out one console line; anything that is not a line of its own runs as a console command. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length == 0 || w[0].isEmpty() || w[0].startsWith("//")) return;
        switch (w[0]) {
            case "join" -> server.getPlayerList().join(w[1]);
            case "leave" -> server.getPlayerList().remove(player(w[1]));
            case "op" -> server.getPlayerList().op(player(w[1]).getGameProfile());
            case "as" -> commandAs(w[1], line.trim().split("\\s+", 3)[2]);
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "look" -> look(player(w[1]), target(w[2]));
            case "interact" -> interact(player(w[1]), target(w[2]));
            case "attack" -> attack(player(w[1]), w[2]);
            case "hurt" -> hurt(living(w[1]), Float.parseFloat(w[2]), w.length > 3 ? target(w[3]) : null);
            case "kill" -> living(w[1]).kill();
            case "respawn" -> respawn(player(w[1]));
            case "sneak" -> player(w[1]).setShiftKeyDown(w[2].equals("on"));
            case "give" -> give(player(w[1]), w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "use" -> use(player(w[1]));
            case "food" -> player(w[1]).getFoodData().setFoodLevel(Integer.parseInt(w[2]));
            case "effect" -> effect(living(w[1]), w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "effects" -> effects(living(w[1]));
            case "summon" -> summon(w);
            case "tp" -> teleport(target(w[1]), w);
            case "entities" -> entities();
            case "client" -> ClientConsole.attach(player(w[1]));
            case "key" -> ClientConsole.key(w[1]);
            case "ability" -> ClientConsole.ability(ResourceLocation.parse(w[1]));
            case "screen" -> ClientConsole.screen();
            case "click" -> ClientConsole.click(line.trim().substring(6).trim());
            case "hover" -> ClientConsole.hover(line.trim().substring(6).trim());
            case "scroll" -> ClientConsole.scroll(line.trim().substring(7, line.trim().lastIndexOf(' ')).trim(), Double.parseDouble(w[w.length - 1]));
            case "clear" -> ClientConsole.clearText();
            case "type" -> ClientConsole.type(line.trim().length() > 4 ? line.trim().substring(5) : "");
            case "close" -> ClientConsole.close();
            case "render" -> ClientConsole.render();
            case "config" -> ClientConsole.openConfig(w[1]);
            default -> command(line.trim());
        }
    }

    private void look(ServerPlayer player, Entity target) {
        player.lookAt(target.getEyePosition());
        player.yHeadRot = player.getYRot();
    }

    /** A right click on an entity: NeoForge's interact event first, then the held item. */
    private void interact(ServerPlayer player, Entity target) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
        if (event.isCanceled()) return;
        // Unlike Player.interactOn, the target's own interact is never called, so only the event
        // and the held item's interactLivingEntity can react.
        ItemStack held = player.getMainHandItem();
        if (target instanceof LivingEntity living && !held.isEmpty()) {
            InteractionResult result = held.getItem().interactLivingEntity(held, player, living, InteractionHand.MAIN_HAND);
            if (result.consumesAction()) player.swing(InteractionHand.MAIN_HAND, true);
        }
    }

    /** A left click: on an entity it attacks with the player's attack damage; "air" swings at nothing. */
    private void attack(ServerPlayer player, String what) {
        if (what.equals("air")) {
            player.swing(InteractionHand.MAIN_HAND, true);
            if (ClientConsole.attachedTo(player)) ClientConsole.leftClickAir();
            return;
        }
        Entity target = target(what);
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) return;
        player.swing(InteractionHand.MAIN_HAND, true);
        if (ClientConsole.attachedTo(player)) ClientConsole.swing();
        // Damage is the attribute plus the held item's modifiers, with none of Player.attack's
        // cooldown scaling, critical hits, sweep or knockback.
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        double[] bonus = {0};
        player.getMainHandItem().forEachModifier(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                (attribute, modifier) -> {
                    if (attribute == Attributes.ATTACK_DAMAGE) bonus[0] += modifier.amount();
                });
        target.hurt(player.damageSources().playerAttack(player), (float) (damage + bonus[0]));
    }

    private void hurt(LivingEntity victim, float amount, Entity attacker) {
        DamageSource source = attacker instanceof Player p ? victim.damageSources().playerAttack(p)
                : attacker instanceof LivingEntity l ? victim.damageSources().mobAttack(l)
                : victim.damageSources().generic();
        victim.hurt(source, amount);
    }

    private void respawn(ServerPlayer player) {
        if (!player.isDeadOrDying()) throw new IllegalArgumentException(player.getScoreboardName() + " is not dead");
        ServerPlayer fresh = server.getPlayerList().respawn(player, false);
        if (ClientConsole.attachedTo(player)) ClientConsole.attach(fresh);
    }

    private void give(ServerPlayer player, String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null || item == Items.AIR) throw new IllegalArgumentException("Unknown item " + id);
        player.getInventory().add(new ItemStack(item, count));
        MinecraftServer.out("[" + player.getScoreboardName() + "] got " + count + " " + id);
    }

    /** A right click into the air with the held item. */
    private void use(ServerPlayer player) {
        // Unlike the game's own item use, no cooldown is checked, no right-click event is posted
        // and what use returns is dropped.
        ItemStack held = player.getMainHandItem();
        if (!held.isEmpty()) {
            held.use(player.level(), player, InteractionHand.MAIN_HAND);
        }
    }

    private void effect(LivingEntity target, String id, int seconds, int amplifier) {
        Holder<MobEffect> effect = MobEffects.holder(ResourceLocation.parse(id));
        if (effect == null) throw new IllegalArgumentException("Unknown effect " + id);
        target.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier));
    }

    /** One line per active effect: its id, amplifier and the seconds left. */
    private void effects(LivingEntity target) {
        for (MobEffectInstance effect : target.getActiveEffects()) {
            MinecraftServer.out(String.format(Locale.ROOT, "%s effect %s amp %d (%d s)", target.getName().getString(),
                    effect.getEffect().getRegisteredName(), effect.getAmplifier(), effect.getDuration() / 20));
        }
    }

    private void summon(String[] w) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(w[1]))
                .orElseThrow(() -> new IllegalArgumentException("Unknown entity type " + w[1]));
        ServerLevel level = server.overworld();
        Entity entity = type.create(level);
        if (entity == null) throw new IllegalArgumentException("Cannot summon " + w[1]);
        Vec3 pos = w.length > 4 ? new Vec3(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]))
                : Vec3.atBottomCenterOf(level.getSharedSpawnPos());
        entity.moveTo(pos.x, pos.y, pos.z);
        if (level.addFreshEntity(entity)) {
            MinecraftServer.out("Summoned " + w[1] + " #" + entity.getId());
        }
    }

    private void teleport(Entity entity, String[] w) {
        double x = Double.parseDouble(w[2]), y = Double.parseDouble(w[3]), z = Double.parseDouble(w[4]);
        ServerLevel level = w.length > 5
                ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[5])))
                : (ServerLevel) entity.level();
        if (level == null) throw new IllegalArgumentException("Unknown dimension " + w[5]);
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(level, x, y, z, player.getYRot(), player.getXRot());
        } else if (level != entity.level()) {
            // Another dimension: the entity leaves its level and joins the other one.
            ((ServerLevel) entity.level()).removeEntity(entity, Entity.RemovalReason.CHANGED_DIMENSION);
            entity.moveTo(x, y, z);
            // The same object keeps its id across the move, whereas the game's changeDimension
            // copies a non-player entity into a fresh one in the new level.
            level.addDuringTeleport(entity);
        } else {
            entity.teleportTo(x, y, z);
        }
    }

    private void entities() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                String health = e instanceof LivingEntity l ? String.format(Locale.ROOT, " health %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : "";
                MinecraftServer.out(String.format(Locale.ROOT, "#%d %s %s in %s at %.1f %.1f %.1f%s", e.getId(),
                        BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()), e.getName().getString(),
                        level.dimension().location(), e.getX(), e.getY(), e.getZ(), health));
            }
        }
    }
}
