// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls.
package top.theillusivec4.curios.api.type.capability;

public interface ICurio {
    enum DropRule {
        DEFAULT,
        ALWAYS_DROP,
        ALWAYS_KEEP,
        DESTROY
    }
}
