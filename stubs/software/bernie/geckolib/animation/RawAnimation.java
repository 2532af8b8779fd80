// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** An ordered list of animation stages (name + loop type), built with the then* methods. */
public final class RawAnimation {
    /**
     * This stub uses a fixed enum of three loop types, unlike GeckoLib, whose LoopType is an
     * interface on Animation with a DEFAULT constant that follows the file's loop flag.
     */
    public enum LoopType { PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }

    public record Stage(String animationName, LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, LoopType.PLAY_ONCE);
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, LoopType.LOOP);
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
    }

    public RawAnimation then(String animationName, LoopType loopType) {
        this.stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return this.stages;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof RawAnimation raw && this.stages.equals(raw.stages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.stages);
    }
}
