// Stand-in for NeoForge's RegisterKeyMappingsEvent: mod-bus event where mods add their key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping mapping) {
        // A name that is already present throws here, while NeoForge's register just appends the
        // mapping without this check.
        for (KeyMapping existing : options.keyMappings) {
            if (existing.getName().equals(mapping.getName())) {
                throw new IllegalStateException("Key mapping " + mapping.getName() + " is already registered");
            }
        }
        options.keyMappings.add(mapping);
    }
}
