// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Runs its state handler each time it is ticked and remembers the animation the handler chose.
 * No keyframes are played.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    RawAnimation currentAnimation;
    double animationSpeed = 1.0D;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    public AnimationController(T animatable, AnimationStateHandler<T> stateHandler) {
        this(animatable, "base_controller", 0, stateHandler);
    }

    public String getName() {
        return this.name;
    }

    public int getTransitionLength() {
        return this.transitionLength;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    public RawAnimation getCurrentRawAnimation() {
        return this.currentAnimation;
    }

    public double getAnimationSpeed() {
        return this.animationSpeed;
    }

    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    public void forceAnimationReset() {
        this.currentAnimation = null;
    }

    /** Runs the state handler once and returns what it answered. */
    public PlayState process(AnimationState<T> state) {
        state.withController(this);
        return this.stateHandler.handle(state);
    }
}
