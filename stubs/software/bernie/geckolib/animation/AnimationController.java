// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.animation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Runs its state handler each time it is ticked, remembers the animation the handler chose, and
 * plays that animation's clips, found by name in the model's animation files, onto the bones.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("GeckoLib");
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    RawAnimation currentAnimation;
    double animationSpeed = 1.0D;
    private double startTick = -1.0D;
    private Animation playingClip;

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

    /** The clip playing since the last process, or null when none is (stopped, ended, or not found). */
    public Animation getCurrentAnimation() {
        return this.playingClip;
    }

    /** A different animation than the current one starts again from its first stage. */
    public void setAnimation(RawAnimation animation) {
        if (animation == null || !animation.equals(this.currentAnimation)) {
            this.startTick = -1.0D;
        }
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

    /**
     * Runs the state handler, then plays the chosen animation at the tick: its stages in order, a
     * looping stage for ever, a play-once stage until its length, a held one stays on its last
     * frame. A stage whose clip no animation file of the model holds plays nothing.
     */
    public PlayState process(GeoModel<T> model, AnimationState<T> state, double tick) {
        PlayState result = process(state);
        this.playingClip = null;
        if (result == PlayState.STOP || this.currentAnimation == null) return result;
        if (this.startTick < 0.0D) this.startTick = tick;
        double time = (tick - this.startTick) / 20.0D * this.animationSpeed;
        List<RawAnimation.Stage> stages = this.currentAnimation.getAnimationStages();
        for (int i = 0; i < stages.size(); i++) {
            RawAnimation.Stage stage = stages.get(i);
            Animation clip = model.getAnimation(this.animatable, stage.animationName());
            if (clip == null) {
                LOGGER.warn("Could not find animation: {} for {}", stage.animationName(), this.animatable.getClass().getSimpleName());
                return result;
            }
            boolean last = i == stages.size() - 1;
            if (stage.loopType() == RawAnimation.LoopType.LOOP && clip.length() > 0.0D) {
                time %= clip.length();
            } else if (time >= clip.length() && !(last && stage.loopType() == RawAnimation.LoopType.HOLD_ON_LAST_FRAME)) {
                time -= clip.length();
                continue;
            }
            this.playingClip = clip;
            clip.apply(model, Math.min(time, clip.length()));
            return result;
        }
        return result;
    }
}
