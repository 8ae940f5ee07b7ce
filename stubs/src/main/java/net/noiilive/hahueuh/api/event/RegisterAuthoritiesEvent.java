// Stand-in for the base mod's RegisterAuthoritiesEvent: posted once on the base mod's bus so mods add their authorities.
package net.noiilive.hahueuh.api.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.noiilive.hahueuh.api.Authority;
import net.noiilive.hahueuh.api.AuthorityRegistry;

public class RegisterAuthoritiesEvent extends Event implements IModBusEvent {
    public void register(Authority authority) {
        AuthorityRegistry.register(authority);
    }
}
