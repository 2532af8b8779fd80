// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A button that steps through a list of values on each press; its message is "label: value". */
public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index, Function<T, Component> valueStringifier) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.index = index;
        this.valueStringifier = valueStringifier;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public T getValue() { return values.get(index); }

    public void setValue(T value) {
        int i = values.indexOf(value);
        if (i >= 0) { index = i; updateMessage(); }
    }

    @Override
    public void onPress() {
        // Always steps forward and has no value-change listener to call; the real button steps
        // backward while Shift is held and then notifies its listener.
        index = (index + 1) % values.size();
        updateMessage();
    }

    private void updateMessage() {
        setMessage(Component.empty().append(name).append(": ").append(valueStringifier.apply(getValue())));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) { this.valueStringifier = valueStringifier; }

        @SafeVarargs
        public final Builder<T> withValues(T... values) { this.values = List.of(values); return this; }
        public Builder<T> withValues(List<T> values) { this.values = List.copyOf(values); return this; }
        public Builder<T> withInitialValue(T value) { this.initialValue = value; return this; }

        public CycleButton<T> create(int x, int y, int width, int height, Component name) {
            // An empty value list is not rejected here, so the constructor's getValue throws
            // IndexOutOfBoundsException; the real builder rejects an empty list before building.
            int index = initialValue == null ? 0 : Math.max(0, values.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, values, index, valueStringifier);
        }
    }
}
