// Stand-in for Minecraft, which no registry serves: what the vanilla sky pass extracted for this frame. The host's part sets it.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.MoonPhase;

public class SkyRenderState {
    public float sunAngle;
    public float moonAngle;
    public float starAngle;
    public float starBrightness;
    public MoonPhase moonPhase;
    public int skyColor;
}
