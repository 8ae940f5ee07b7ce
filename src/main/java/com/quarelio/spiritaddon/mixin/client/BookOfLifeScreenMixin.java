/*
 * Reworks the Book of Life info panel on the client. Class init swaps INFO_Y for six row
 * positions. Each buildInfoFields result is then rewritten: Oni get a race row showing horns and
 * level, and spirits get a race row with their flavour plus a Rank row at index 1. The array built
 * last is kept in a static field, and the gate-row hover test and the gate line handed to the
 * hover check and tooltip read it back, so buildInfoFields must run before render for the gate row
 * to line up.
 */
package com.quarelio.spiritaddon.mixin.client;

import com.quarelio.spiritaddon.OniRace;
import com.quarelio.spiritaddon.SpiritRace;
import com.quarelio.spiritaddon.SpiritRankRules;
import com.quarelio.spiritaddon.client.ClientSpiritState;
import com.quarelio.spiritaddon.client.OniClientState;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.client.gui.BookOfLifeScreen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Relabels the race row for Oni and spirits; spirits also get a Rank row
 * after the race row, which moves the gate row down by one. INFO_Y is
 * widened to six rows, 11 apart.
 */
@Mixin(value = BookOfLifeScreen.class, remap = false)
public abstract class BookOfLifeScreenMixin {

    @Shadow @Final @Mutable private static double[] INFO_Y;

    /** Six info rows, 11 apart. */
    @Inject(method = "<clinit>", at = @At("TAIL"), remap = false)
    private static void spiritaddon$sixInfoRows(CallbackInfo ci) {
        // Positions are 106 + 11·k for k = 0..5, one per field.
        INFO_Y = new double[] {106, 117, 128, 139, 150, 161};
    }

    /**
     * Shared by every screen instance and overwritten on each build. Starting empty makes the gate
     * index 2 until the first build.
     */
    private static Component[] spiritaddon$fields = new Component[0];

    /** Relabels the race row; for spirits also inserts a Rank row right after it. */
    @Inject(method = "buildInfoFields", at = @At("RETURN"), remap = false, cancellable = true)
    private void spiritaddon$raceAndRank(LocalPlayer player, CallbackInfoReturnable<Component[]> cir) {
        // Null or empty results are stored as they are, so the gate lookups fall back to render's
        // own line.
        if (player == null || cir.getReturnValue() == null || cir.getReturnValue().length == 0) {
            spiritaddon$fields = cir.getReturnValue();
            return;
        }
        Component[] fields = cir.getReturnValue();
        // Oni is checked before spirit. Only row 0 changes and the array keeps its length, so it
        // is edited in place and the return value needs no replacing.
        if (OniRace.is(player.getData(ModAttachments.PLAYER_RACE.get()))) {
            // For horns 2, level 3 and cap 5 this reads "Oni (2)  Lv. 3/5".
            String race = "Oni (" + OniClientState.horns() + ")"
                    + "  Lv. " + OniClientState.level() + "/" + OniClientState.levelCap();
            fields[0] = Component.translatable("hahueuh.gui.book_of_life.field_race", Component.literal(race));
            spiritaddon$fields = fields;
            return;
        }
        if (!SpiritRace.is(player.getData(ModAttachments.PLAYER_RACE.get()))) {
            spiritaddon$fields = fields;
            return;
        }
        // Natural wins over artificial; with neither set, the flavour is "Spirit".
        String flavor = ClientSpiritState.natural() ? "Natural"
                : ClientSpiritState.artificial() ? "Artificial" : "Spirit";
        // An empty kind drops the flavour and shows just "Spirit".
        String race = ClientSpiritState.kind().isEmpty() ? "Spirit" : ("Spirit (" + flavor + ")");
        fields[0] = Component.translatable("hahueuh.gui.book_of_life.field_race", Component.literal(race));
        // An empty rank falls back to "lesser" before its display key is looked up.
        String rank = ClientSpiritState.rank().isEmpty() ? "lesser" : ClientSpiritState.rank();
        Component rankValue = Component.translatable(SpiritRankRules.displayKey(rank));
        Component rankComponent;
        // The artificial format needs both a spell and a charge requirement. A spell requirement
        // alone uses the natural format with spells only, and with no requirement just the rank
        // name is shown.
        if (ClientSpiritState.spellNeed() > 0 && ClientSpiritState.artificial() && ClientSpiritState.chargeNeed() > 0) {
            rankComponent = Component.translatable("hahueuh.gui.book_of_life.field_rank_xp_artificial", rankValue,
                    ClientSpiritState.spells(), ClientSpiritState.spellNeed(),
                    ClientSpiritState.charge(), ClientSpiritState.chargeNeed());
        } else if (ClientSpiritState.spellNeed() > 0) {
            rankComponent = Component.translatable("hahueuh.gui.book_of_life.field_rank_xp_natural", rankValue,
                    ClientSpiritState.spells(), ClientSpiritState.spellNeed());
        } else {
            rankComponent = Component.translatable("hahueuh.gui.book_of_life.field_rank", rankValue);
        }
        // Rank goes right after the race row; the remaining rows shift down by one.
        Component[] six = new Component[fields.length + 1];
        six[0] = fields[0];
        six[1] = rankComponent;
        // With five fields [race, a, gate, b, c] this yields [race, rank, a, gate, b, c], moving
        // the gate from index 2 to 3.
        System.arraycopy(fields, 1, six, 2, fields.length - 1);
        spiritaddon$fields = six;
        // Only this path builds a new, longer array, so only here must the return value be
        // replaced.
        cir.setReturnValue(six);
    }

    /**
     * Replaces each int constant 2 in the hover test with the current gate index.
     */
    @ModifyConstant(method = "isHoveringGateField", constant = @Constant(intValue = 2), remap = false)
    private int spiritaddon$gateRow(int original) {
        return spiritaddon$gateIndex();
    }

    /**
     * Hands the hover test the gate line from the stored fields instead of render's own.
     */
    @ModifyArg(method = "render", at = @At(value = "INVOKE", target = "Lnet/noiilive/hahueuh/client/gui/BookOfLifeScreen;isHoveringGateField(Lnet/minecraft/network/chat/Component;II)Z"), index = 0, remap = false)
    private Component spiritaddon$gateHoverLine(Component original) {
        return spiritaddon$gateLine(original);
    }

    /**
     * Same substitution for the line argument of the gate tooltip builder.
     */
    @ModifyArg(method = "render", at = @At(value = "INVOKE", target = "Lnet/noiilive/hahueuh/client/gui/BookOfLifeScreen;buildGateTooltip(Lnet/minecraft/client/player/LocalPlayer;Lnet/minecraft/network/chat/Component;)Ljava/util/List;"), index = 1, remap = false)
    private Component spiritaddon$gateTooltipLine(Component original) {
        return spiritaddon$gateLine(original);
    }

    private static int spiritaddon$gateIndex() {
        // A stored array of six or more entries is taken to include the Rank row and gives 3; a
        // null or shorter array gives 2.
        return spiritaddon$fields != null && spiritaddon$fields.length >= 6 ? 3 : 2;
    }

    private static Component spiritaddon$gateLine(Component original) {
        int index = spiritaddon$gateIndex();
        // Falls back to render's component when the stored array is null, too short, or holds null
        // at the gate index.
        if (spiritaddon$fields != null && spiritaddon$fields.length > index && spiritaddon$fields[index] != null) {
            return spiritaddon$fields[index];
        }
        return original;
    }
}
