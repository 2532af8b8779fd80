// Stand-in for Brigadier 1.3 (com.mojang.brigadier): plain working behaviour, only the members the mod calls.
package com.mojang.brigadier.context;

/** An argument's value and where in the line it was read. */
public record ParsedArgument<S, T>(int start, int end, T result) {
    public T getResult() { return result; }
}
