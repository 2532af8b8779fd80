// Stand-in for DataFixerUpper (com.mojang.datafixers): only what the mod and the host stand-in call.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
