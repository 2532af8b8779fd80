// Stand-in for NeoForge 21.1 FML (net.neoforged.fml): only the members the mod calls.
package net.neoforged.fml.event;

/** Marks events that go on a mod's own bus rather than the game bus. */
public interface IModBusEvent {
}
