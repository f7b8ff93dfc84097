/*
 * Takes a per-frame snapshot of the sky values a renderer needs. Sun, moon and star angles, star
 * brightness and sky colour are copied from the vanilla SkyRenderState. Time, weather and player
 * height are read from the client level at the current partial tick. Preview overrides from
 * SkiesRegistry can then replace the time of day and the weather. Without a loaded level or
 * player, those fields fall back to zero.
 */
package fr.zalralia.sky_aesthetics.client;

import fr.zalralia.sky_aesthetics.client.data.SkiesRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.SkyRenderState;

public record SkyClock(
        float sunAngle,
        float moonAngle,
        float starAngle,
        float starBrightness,
        double dayTime,
        double gameTime,
        float rainLevel,
        float thunderLevel,
        int moonPhase,
        int skyColor,
        double playerY
) {
    public static final double DAY_LENGTH = 24000.0;

    public static SkyClock capture(SkyRenderState skyRenderState) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        // The partial tick places the snapshot between two game ticks, so time and weather change
        // smoothly from frame to frame.
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);

        double gameTime = 0.0;
        double dayTime = 0.0;
        float rainLevel = 0.0f;
        float thunderLevel = 0.0f;
        if (level != null) {
            // Summed as doubles: a long plus a float is a float, which drops the partial tick and
            // whole ticks once the game time passes 2^24.
            gameTime = level.getGameTime() + (double) partialTick;
            // floorMod keeps a negative clock time in range: -100 becomes 23900, and a partial
            // tick of 0.5 then gives 23900.5.
            dayTime = Math.floorMod(level.getDefaultClockTime(), 24000L) + partialTick;
            rainLevel = level.getRainLevel(partialTick);
            thunderLevel = level.getThunderLevel(partialTick);
        }

        SkiesRegistry.PreviewOverrides previewOverrides = SkiesRegistry.getPreviewOverrides();
        // A negative preview time means no override, and any value from zero up replaces the real
        // time.
        if (previewOverrides.dayTime() >= 0.0) {
            dayTime = previewOverrides.dayTime();
        }
        if (previewOverrides.weather() != SkiesRegistry.PreviewWeather.REAL) {
            // CLEAR gives rain 0 and thunder 0, THUNDER gives 1 and 1, and any other non-REAL
            // value gives rain 1 with thunder 0.
            rainLevel = previewOverrides.weather() == SkiesRegistry.PreviewWeather.CLEAR ? 0.0f : 1.0f;
            thunderLevel = previewOverrides.weather() == SkiesRegistry.PreviewWeather.THUNDER ? 1.0f : 0.0f;
        }

        int moonPhase = skyRenderState.moonPhase != null ? skyRenderState.moonPhase.index() : 0;
        double playerY = player != null ? player.getY() : 0.0;

        // The modulo on dayTime also wraps preview times, so an override of 30000 is stored as
        // 6000.
        return new SkyClock(
                skyRenderState.sunAngle,
                skyRenderState.moonAngle,
                skyRenderState.starAngle,
                skyRenderState.starBrightness,
                dayTime % DAY_LENGTH,
                gameTime,
                rainLevel,
                thunderLevel,
                moonPhase,
                skyRenderState.skyColor,
                playerY
        );
    }
}
