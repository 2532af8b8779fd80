// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true, false), THIRD_PERSON_BACK(false, false), THIRD_PERSON_FRONT(false, true);
    private final boolean firstPerson;
    private final boolean mirrored;
    CameraType(boolean firstPerson, boolean mirrored) { this.firstPerson = firstPerson; this.mirrored = mirrored; }
    public boolean isFirstPerson() { return firstPerson; }
    public boolean isMirrored() { return mirrored; }
}
