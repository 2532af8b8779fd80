/*
 * Works out which player, if any, is credited for a damage source or an entity. It checks the
 * causing and direct entities of a source for a qualifying player first. It then follows owner
 * links through ownable, projectile and traceable entities recursively, up to a depth cap. As a
 * last step it falls back to the nearest allied player. A player qualifies only if alive, not
 * spectating and not marked invulnerable in its abilities.
 */
package net.solvolin.yetrealm.util;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public final class PlayerRosterUtil {

    /**
     * Depth starts at 0 and depth 9 returns null, so at most nine entities of an owner chain are
     * examined. This ends cycles such as A owning B owning A.
     */
    private static final int MAX_OWNER_TRACE_DEPTH = 8;

    private PlayerRosterUtil() {
    }

    public static boolean isPlayerRosterDamageSource(DamageSource source) {
        return getResponsiblePlayer(source) != null;
    }

    @Nullable
    public static Player getResponsiblePlayer(DamageSource source) {
        // The causing entity is preferred over the direct one. A disqualified player here falls
        // through, and the tracing below also returns null for that same player.
        if (source.getEntity() instanceof Player player && isValidPlayerRosterPlayer(player)) {
            return player;
        }
        if (source.getDirectEntity() instanceof Player player && isValidPlayerRosterPlayer(player)) {
            return player;
        }

        // Owner chains are traced only when neither entity is itself a qualifying player, starting
        // with the causing entity.
        Player responsiblePlayer = getResponsiblePlayer(source.getEntity());
        if (responsiblePlayer != null) {
            return responsiblePlayer;
        }
        return getResponsiblePlayer(source.getDirectEntity());
    }

    @Nullable
    public static Player getResponsiblePlayer(@Nullable Entity entity) {
        return getResponsiblePlayer(entity, 0);
    }

    public static boolean isPlayerOwnedCombatant(LivingEntity entity) {
        // Players are excluded outright. Any other entity counts if it traces to a qualifying
        // player, which can include the team fallback.
        return !(entity instanceof Player) && getResponsiblePlayer(entity) != null;
    }

    public static boolean isValidPlayerRosterPlayer(@Nullable Player player) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && !player.getAbilities().invulnerable;
    }

    @Nullable
    private static Player getResponsiblePlayer(@Nullable Entity entity, int depth) {
        if (entity == null || depth > MAX_OWNER_TRACE_DEPTH) {
            return null;
        }

        if (entity instanceof Player player) {
            return isValidPlayerRosterPlayer(player) ? player : null;
        }

        if (entity instanceof OwnableEntity ownable) {
            Entity owner = ownable.getOwner();
            // The self-check stops an entity that owns itself from recursing into itself. Longer
            // cycles are stopped by the depth cap.
            if (owner != null && owner != entity) {
                Player ownerPlayer = getResponsiblePlayer(owner, depth + 1);
                if (ownerPlayer != null) {
                    return ownerPlayer;
                }
            }
        }

        // An entity may implement several of these types. Each is tried in turn, and a null result
        // falls through to the next.
        if (entity instanceof Projectile projectile) {
            Entity owner = projectile.getOwner();
            if (owner != null && owner != entity) {
                Player ownerPlayer = getResponsiblePlayer(owner, depth + 1);
                if (ownerPlayer != null) {
                    return ownerPlayer;
                }
            }
        }

        if (entity instanceof TraceableEntity traceable) {
            Entity owner = traceable.getOwner();
            if (owner != null && owner != entity) {
                Player ownerPlayer = getResponsiblePlayer(owner, depth + 1);
                if (ownerPlayer != null) {
                    return ownerPlayer;
                }
            }
        }

        // Fall back to the nearest player on the same team.
        if (entity instanceof LivingEntity living) {
            // The fallback runs at every recursion depth. A tamed mob whose owner is not a
            // qualifying player can therefore still resolve to an allied player.
            return findAlliedPlayer(living);
        }
        return null;
    }

    @Nullable
    private static Player findAlliedPlayer(LivingEntity entity) {
        Player nearestPlayer = null;
        // Squared distances are compared, which avoids square roots. Because the test is strict, a
        // tie keeps the earlier player in the level's list.
        double nearestDistance = Double.MAX_VALUE;
        for (Player player : entity.level().players()) {
            if (!isValidPlayerRosterPlayer(player) || !entity.isAlliedTo(player)) {
                continue;
            }

            double distance = entity.distanceToSqr(player);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestPlayer = player;
            }
        }
        return nearestPlayer;
    }
}
