// Stand-in for Brigadier 1.3 (com.mojang.brigadier): plain working behaviour, only the members the mod calls.
package com.mojang.brigadier;

/** A plain text message. */
public record LiteralMessage(String text) implements Message {
    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
