// Stand-in for DataFixerUpper (com.mojang.serialization): plain working codecs, only what the mod and the host stand-in call.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** A tree format (JSON, NBT ...) that codecs write to and read from. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> values);

    /** A map keyed by strings, in insertion order. */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
