// Stand-in for DataFixerUpper (com.mojang.datafixers / com.mojang.serialization): plain working codecs, only what the mod and the host stand-in call.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
