// Stand-in for Brigadier 1.3 (com.mojang.brigadier): plain working behaviour, only the members the mod calls.
package com.mojang.brigadier;

/** A text shown to the command user. */
public interface Message {
    String getString();
}
