// Stand-in for the base mod's RegisterAbilitiesEvent: mod-bus event (client) where the client abilities are added.
package net.noiilive.hahueuh.api.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.noiilive.hahueuh.api.Ability;
import net.noiilive.hahueuh.api.AbilityRegistry;

public class RegisterAbilitiesEvent extends Event implements IModBusEvent {
    public void register(Ability ability) {
        AbilityRegistry.register(ability);
    }
}
