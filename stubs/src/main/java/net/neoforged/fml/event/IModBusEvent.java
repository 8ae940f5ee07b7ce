// Stand-in for NeoForge's IModBusEvent: marker for events posted on mod buses only.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
