/*
 * Adds SPIRIT and ONI constants to the PlayerRace enum after its static initializer finishes. Each
 * constant is built without a constructor: sun.misc.Unsafe allocates the instance, and the enum
 * name, ordinal, id and translation key fields are written directly. The grown array then replaces
 * $VALUES, so values() includes the new races.
 */
package com.quarelio.spiritaddon.mixin;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.noiilive.hahueuh.network.PlayerRace;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRace.class, remap = false)
public abstract class PlayerRaceMixin {
	@Shadow
	@Final
	@Mutable
	private static PlayerRace[] $VALUES;

	@Inject(method = "<clinit>", at = @At("TAIL"), remap = false)
	private static void spiritaddon$addSpirit(CallbackInfo ci) {
		try {
			PlayerRace[] values = $VALUES;
			// The constant is skipped if a race with id "spirit" already exists, compared ignoring
			// case, so it is never added twice.
			if (!Arrays.stream(values).anyMatch(r -> "spirit".equalsIgnoreCase(r.id))) {
				// The new ordinal equals the current array length, which keeps ordinals matched to
				// array positions. For example, with four existing races, spirit gets 4 and oni
				// then gets 5.
				PlayerRace spirit = spiritaddon$newEnumConstant("SPIRIT", values.length, "spirit", "hahueuh.race.spirit");
				values = Arrays.copyOf(values, values.length + 1);
				values[values.length - 1] = spirit;
			}
			if (!Arrays.stream(values).anyMatch(r -> "oni".equalsIgnoreCase(r.id))) {
				PlayerRace oni = spiritaddon$newEnumConstant("ONI", values.length, "oni", "hahueuh.race.oni");
				values = Arrays.copyOf(values, values.length + 1);
				values[values.length - 1] = oni;
			}
			// The field is written once, after both checks, so values() shows both additions
			// together.
			$VALUES = values;
		} catch (Throwable t) {
			// Wrapping the failure makes PlayerRace fail to load rather than run with a partial
			// values array.
			throw new ExceptionInInitializerError(t);
		}
	}

	@Unique
	private static PlayerRace spiritaddon$newEnumConstant(
			String enumName, int ordinal,
			String id, String translationKey) throws Exception {
		// allocateInstance skips the enum constructor, so every field stays at its zero or null
		// default unless it is written below.
		sun.misc.Unsafe unsafe = spiritaddon$unsafe();
		PlayerRace value = (PlayerRace) unsafe.allocateInstance(PlayerRace.class);

		Field f;
		f = Enum.class.getDeclaredField("name");
		unsafe.putObject(value, unsafe.objectFieldOffset(f), enumName);
		f = Enum.class.getDeclaredField("ordinal");
		unsafe.putInt(value, unsafe.objectFieldOffset(f), ordinal);

		// Only id and translationKey are filled among PlayerRace's own fields. Any other instance
		// fields keep their defaults.
		f = PlayerRace.class.getDeclaredField("id");
		unsafe.putObject(value, unsafe.objectFieldOffset(f), id);
		f = PlayerRace.class.getDeclaredField("translationKey");
		unsafe.putObject(value, unsafe.objectFieldOffset(f), translationKey);
		return value;
	}

	@Unique
	private static sun.misc.Unsafe spiritaddon$unsafe() throws Exception {
		// The Unsafe instance is read from its private static theUnsafe field.
		java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		return (sun.misc.Unsafe) field.get(null);
	}
}
