/*
 * Checks that EarlyCompatConfig reads per-mixin compat modes from config/yetrealm-compat.toml,
 * under the game directory named by the standin.gameDir system property. Each test points the
 * property at a temporary directory and clears the cached values by reflection, so the file is
 * read again. restore puts the property back, or removes it if it was unset, and clears the cache
 * once more so later tests see an unread file.
 */
package net.solvolin.yetrealm.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import net.solvolin.yetrealm.compat.CompatMode;
import net.solvolin.yetrealm.compat.EarlyCompatConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mixin plugin's early reader of config/yetrealm-compat.toml. */
class CompatConfigTest {
    /**
     * Captured when the instance is built, which JUnit does before each test by default, so it
     * holds the value from before useGameDir changed it.
     */
    private final String oldGameDir = System.getProperty("standin.gameDir");

    @AfterEach
    void restore() throws Exception {
        if (oldGameDir == null) System.clearProperty("standin.gameDir"); else System.setProperty("standin.gameDir", oldGameDir);
        forgetLoadedFile();
    }

    @Test
    void mixinModesAreReadFromTheCompatToml(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The cases cover a quoted upper-case value, a bare lower-case value followed by a comment
        // (which reads as ENABLED), an unknown value, and a [mixins]-style key placed under
        // [loot].
        Files.writeString(gameDir.resolve("config/yetrealm-compat.toml"), """
                [mixins]
                trueExperienceMode = "DISABLED"
                irisCuriosItemLightMode = enabled # forced on
                sittingPoseRendererMode = "sideways"
                [loot]
                frozenDamageFeedbackMode = "DISABLED"
                """);
        useGameDir(gameDir);

        assertEquals(CompatMode.DISABLED, EarlyCompatConfig.getMixinMode("trueExperienceMode"));
        assertEquals(CompatMode.ENABLED, EarlyCompatConfig.getMixinMode("irisCuriosItemLightMode"));
        // An unknown value and a key outside [mixins] both fall back to AUTO.
        assertEquals(CompatMode.AUTO, EarlyCompatConfig.getMixinMode("sittingPoseRendererMode"));
        assertEquals(CompatMode.AUTO, EarlyCompatConfig.getMixinMode("frozenDamageFeedbackMode"));
    }

    @Test
    void aMissingFileIsWrittenWithEveryModeOnAuto(@TempDir Path gameDir) throws Exception {
        useGameDir(gameDir);
        // With no file present, this first lookup creates it, with every mode set to "AUTO" and a
        // [loot] section.
        assertEquals(CompatMode.AUTO, EarlyCompatConfig.getMixinMode("foodDiminishingReturnsMode"));
        String written = Files.readString(gameDir.resolve("config/yetrealm-compat.toml"));
        assertTrue(written.contains("effectDurationAndImmunityMode = \"AUTO\""), written);
        assertTrue(written.contains("[loot]"), written);
    }

    private static void useGameDir(Path gameDir) throws Exception {
        System.setProperty("standin.gameDir", gameDir.toString());
        forgetLoadedFile();
    }

    /** EarlyCompatConfig reads the file once per JVM; each case here starts from an unread file. */
    private static void forgetLoadedFile() throws Exception {
        // This depends on the static field being named "values"; renaming it makes
        // getDeclaredField throw NoSuchFieldException.
        Field values = EarlyCompatConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        values.set(null, null);
    }
}
