// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final String descriptionId;
    private boolean syncable;
    private Sentiment sentiment = Sentiment.POSITIVE;

    protected Attribute(String descriptionId, double defaultValue) { this.descriptionId = descriptionId; this.defaultValue = defaultValue; }

    public double getDefaultValue() { return defaultValue; }
    public boolean isClientSyncable() { return syncable; }
    public Attribute setSyncable(boolean b) { syncable = b; return this; }
    public Attribute setSentiment(Sentiment s) { sentiment = s; return this; }
    public Sentiment getSentiment() { return sentiment; }
    public double sanitizeValue(double v) { return v; }
    public String getDescriptionId() { return descriptionId; }
    @Override public String toString() { return descriptionId; }

    public enum Sentiment { POSITIVE, NEUTRAL, NEGATIVE }
}
