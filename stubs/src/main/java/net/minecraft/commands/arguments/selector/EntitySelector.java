// Stand-in for Minecraft's EntitySelector: resolves a name, a UUID or a plain @-selector against the server.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntitySelector {
    private final String text;
    private final char kind;
    private final ResourceLocation type;
    private final int limit;
    private final boolean playersOnly;

    private EntitySelector(String text, char kind, ResourceLocation type, int limit, boolean playersOnly) {
        this.text = text;
        this.kind = kind;
        this.type = type;
        this.limit = limit;
        this.playersOnly = playersOnly;
    }

    public static EntitySelector parse(StringReader reader, boolean playersOnly) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead()) throw CommandSyntaxException.error("Expected name or selector", reader);
        if (reader.peek() != '@') {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw CommandSyntaxException.error("Invalid name or UUID", reader);
            return new EntitySelector(name, 'n', null, 1, playersOnly);
        }
        reader.skip();
        if (!reader.canRead()) throw CommandSyntaxException.error("Missing selector type", reader);
        char kind = reader.read();
        // Only @s, @p, @a and @e are accepted, so @r, which Minecraft supports, is rejected here
        // as unknown.
        if ("spae".indexOf(kind) < 0) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Unknown selector type '@" + kind + "'", reader);
        }
        ResourceLocation type = null;
        int limit = kind == 's' || kind == 'p' ? 1 : Integer.MAX_VALUE;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                StringBuilder key = new StringBuilder();
                while (reader.canRead() && reader.peek() != '=') key.append(reader.read());
                reader.skip();
                StringBuilder value = new StringBuilder();
                while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') value.append(reader.read());
                // Keys other than type and limit are skipped without error, where Minecraft
                // rejects unknown options; a non-numeric limit escapes as a NumberFormatException
                // instead of a syntax error, and a limit below one is not refused.
                if (key.toString().equals("type")) type = ResourceLocation.tryParse(value.toString());
                if (key.toString().equals("limit")) limit = Integer.parseInt(value.toString());
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            if (!reader.canRead()) throw CommandSyntaxException.error("Expected end of options", reader);
            reader.skip();
        }
        // Minecraft reports an error for an untyped @e in a players-only argument, while this stub
        // quietly turns it into @a.
        if (playersOnly && kind == 'e' && type == null) {
            kind = 'a';
        }
        return new EntitySelector(reader.getString().substring(start, reader.getCursor()), kind, type, limit, playersOnly);
    }

    public boolean single() {
        return limit == 1;
    }

    /**
     * No permission check is made here, whereas Minecraft requires permission level 2 before an
     * @-selector may be used.
     */
    public List<? extends Entity> find(CommandSourceStack source) {
        if (kind == 'n') {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(text);
            if (player != null) return List.of(player);
            if (playersOnly) return List.of();
            try {
                UUID id = UUID.fromString(text);
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    Entity e = level.getEntity(id);
                    if (e != null) return List.of(e);
                }
            } catch (IllegalArgumentException ignored) {
            }
            return List.of();
        }
        if (kind == 's') {
            Entity self = source.getEntity();
            return self == null || playersOnly && !(self instanceof ServerPlayer) ? List.of() : List.of(self);
        }
        List<Entity> all = new ArrayList<>();
        if (kind == 'e') {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                for (Entity e : level.getAllEntities()) {
                    if (e.isAlive() && (type == null || BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(type))
                            && (!playersOnly || e instanceof ServerPlayer)) all.add(e);
                }
            }
        } else {
            all.addAll(source.getServer().getPlayerList().getPlayers());
        }
        // Every result is sorted nearest first, while Minecraft orders @a and @e arbitrarily
        // unless a sort option is given.
        all.sort(Comparator.comparingDouble(e -> e.distanceToSqr(source.getPosition())));
        return all.subList(0, Math.min(limit, all.size()));
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : find(source)) {
            if (e instanceof ServerPlayer p) players.add(p);
        }
        return players;
    }
}
