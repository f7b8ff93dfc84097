/*
 * Drives the mod through a scripted run without a game window. It declares Iris loaded with an
 * active shader pipeline, builds the NeoForge client entry on a fresh mod bus, and posts client
 * setup. It then reloads every listener the mod registers against the packs given as arguments.
 * Next it registers a celestials atlas and a player. For each scripted frame it writes the level's
 * clock and weather, resets Iris to the sky phase and replays the vanilla sky pass through
 * SkyRenderHook. Everything it finds out is printed as text: precompiled pipelines, reloaded
 * listener ids, per-part visibility and every recorded render pass.
 */
package fr.zalralia.sky_aesthetics.example;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.zalralia.sky_aesthetics.client.SkyRenderHook;
import fr.zalralia.sky_aesthetics.client.settings.SkyBoxLayer;
import fr.zalralia.sky_aesthetics.neoforge.SkyAestheticsNeoForgeClient;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.WorldRenderingPhase;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.MoonPhase;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

/**
 * The host's part of a client, played on the stand-ins: it starts the mod as NeoForge does, reloads the
 * resource packs given as arguments (the example pack by default) and plays the vanilla sky pass for a few
 * frames, printing what stays of each vanilla part and what the mod drew.
 */
public class ExampleClient {

    /**
     * Must match the id that SkyRenderHook fetches the celestials atlas by, since the hook takes
     * it from the texture manager whenever it builds a renderer.
     */
    private static final Identifier CELESTIALS = Identifier.withDefaultNamespace("textures/atlas/celestials.png");

    /** One frame to play: the dimension, the time of day, the day number and the weather. */
    private record Frame(String dimension, long dayTime, long day, float rain, float thunder) {}

    public static void main(String[] args) {
        // With no arguments the bundled example pack is the only pack; otherwise each argument is
        // one pack path, kept in argument order.
        List<Path> packs = (args.length == 0 ? List.of("example/pack") : List.of(args)).stream().map(Path::of).toList();

        // The loader: Iris is loaded with a shader pack active, and the mod's entry gets the mod bus.
        ModList.get().declareLoaded("iris");
        // Kept in a local so every frame can put its phase back to SKY before the pass.
        WorldRenderingPipeline shaders = new WorldRenderingPipeline();
        Iris.getPipelineManager().setPipeline(shaders);
        IEventBus modBus = BusBuilder.builder().build();
        // The constructor only registers listeners on modBus; nothing in the mod runs until the
        // events below are posted, so setup has to be posted before the precompiled list is
        // printed.
        new SkyAestheticsNeoForgeClient(modBus);
        modBus.post(new FMLClientSetupEvent());
        System.out.println("Precompiled pipelines: " + RenderSystem.getDevice().precompiledPipelines());

        ResourceManager resources = new ResourceManager(packs);
        // The reload event collects listeners from the mod's handler, and each one is reloaded
        // once against the same packs, in the order the map yields them.
        modBus.post(new AddClientReloadListenersEvent()).getListeners().forEach((id, listener) -> {
            System.out.println("Reloading " + id);
            listener.reload(resources);
        });

        TextureAtlas atlas = new TextureAtlas(CELESTIALS);
        // The three sprites split the atlas into quarters by their UV bounds: sun top-left, full
        // moon top-right, end flash bottom-left.
        atlas.addSprite(Identifier.withDefaultNamespace("sun"), new TextureAtlasSprite(0f, 0.5f, 0f, 0.5f));
        atlas.addSprite(Identifier.withDefaultNamespace("moon/full_moon"), new TextureAtlasSprite(0.5f, 1f, 0f, 0.5f));
        atlas.addSprite(Identifier.withDefaultNamespace("end_flash"), new TextureAtlasSprite(0f, 0.5f, 0.5f, 1f));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getTextureManager().register(CELESTIALS, atlas);
        // Set once before any frame, so anything the hook reads from the player is present from
        // the first frame on.
        minecraft.player = new LocalPlayer();

        // Covers morning, noon, a rainy dusk, a thundering night on day 4 and then one frame each
        // in the end and the nether, so dimension switches are exercised too.
        List<Frame> frames = List.of(
                new Frame("overworld", 1000, 0, 0f, 0f),
                new Frame("overworld", 6000, 0, 0f, 0f),
                new Frame("overworld", 13000, 0, 1f, 0f),
                new Frame("overworld", 18000, 4, 1f, 1f),
                new Frame("the_end", 6000, 0, 0f, 0f),
                new Frame("the_nether", 6000, 0, 0f, 0f));
        for (Frame frame : frames) {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(frame.dimension()));
            // A new level is built only when the dimension changes, so the overworld frames share
            // one level object and the end and nether frames each get their own.
            if (minecraft.level == null || !minecraft.level.dimension().equals(dimension)) {
                ResourceKey<Biome> plains = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));
                minecraft.level = new ClientLevel(dimension, new Holder.Reference<>(plains, new Biome(), Set.of()));
            }
            // Clock time is whole days plus the time of day: day 4 at 18000 gives 4 * 24000 +
            // 18000 = 114000. Game time is set to the same value, so anything driven by it
            // advances with the script.
            minecraft.level.clockTime = frame.day() * 24000 + frame.dayTime();
            minecraft.level.gameTime = minecraft.level.clockTime;
            minecraft.level.rainLevel = frame.rain();
            minecraft.level.thunderLevel = frame.thunder();
            // Each pass starts in Iris's SKY phase, which the hook clears around its own draws and
            // restores afterwards.
            shaders.setPhase(WorldRenderingPhase.SKY);
            playSkyPass(frame, skyState(frame));
        }
    }

    /** What the vanilla sky pass extracts: the bodies' angles follow the time of day, the sun's is 0 at noon. */
    private static SkyRenderState skyState(Frame frame) {
        SkyRenderState state = new SkyRenderState();
        // Shifts the day by a quarter so noon is zero: 6000 / 24000 - 0.25 = 0, while 18000 gives
        // 0.5, an angle of pi.
        float timeOfDay = frame.dayTime() / 24000f - 0.25f;
        state.sunAngle = timeOfDay * (float) (Math.PI * 2);
        state.moonAngle = state.sunAngle;
        state.starAngle = state.sunAngle;
        // At noon cos 0 = 1, so 1 - 4 + 0.25 clamps to 0 and the stars are hidden. At 18000 cos pi
        // = -1 gives 5.25, which clamps to 1 and is halved to 0.5.
        state.starBrightness = Math.clamp(1f - 4f * (float) Math.cos(state.sunAngle) + 0.25f, 0f, 1f) * 0.5f;
        // The day number modulo 8 indexes the moon phases, so day 4 picks the fifth constant and
        // day 8 wraps back to the first.
        state.moonPhase = MoonPhase.values()[(int) (frame.day() % 8)];
        // A fixed sky colour for every frame, which layers that tint with the sky read.
        state.skyColor = 0x78A7FF;
        return state;
    }

    /** The vanilla sky pass, in its order, with the mod's hook at each of its places. */
    private static void playSkyPass(Frame frame, SkyRenderState state) {
        // Records from the previous frame are dropped first, so the loop below prints only this
        // frame's passes.
        RenderSystem.getDevice().clearRecords();
        System.out.printf(Locale.ROOT, "%nFrame: %s, day time %d, moon phase %d, rain %.1f, thunder %.1f%n",
                frame.dimension(), frame.dayTime(), state.moonPhase.index(), frame.rain(), frame.thunder());
        // begin must come first: it picks and prepares the renderer that the slot draws and
        // visibility queries below read.
        System.out.println("  custom sky: " + SkyRenderHook.begin(state));
        // The slots and hidden parts are interleaved in vanilla's drawing order: background, sky
        // disc, sky, sunrise and stars, over-stars, sun and moon, then foreground.
        SkyRenderHook.drawSlot(SkyBoxLayer.Slot.BACKGROUND);
        printVisibility(SkyBoxLayer.HidePart.SKY_DISC);
        SkyRenderHook.drawSlot(SkyBoxLayer.Slot.SKY);
        printVisibility(SkyBoxLayer.HidePart.SUNRISE);
        printVisibility(SkyBoxLayer.HidePart.STARS);
        SkyRenderHook.drawSlot(SkyBoxLayer.Slot.OVER_STARS);
        printVisibility(SkyBoxLayer.HidePart.SUN);
        printVisibility(SkyBoxLayer.HidePart.MOON);
        SkyRenderHook.drawSlot(SkyBoxLayer.Slot.FOREGROUND);
        // Prints every pass recorded during the slot draws, in recording order, with its colour
        // multiplier as four components.
        for (RenderPass pass : RenderSystem.getDevice().renderPasses()) {
            System.out.printf(Locale.ROOT, "  drawn: %s, texture %s, %d indices, colour %.2f %.2f %.2f, alpha %.2f%n",
                    pass.pipeline(), pass.texture().label(), pass.indexCount(), pass.transform().color().x,
                    pass.transform().color().y, pass.transform().color().z, pass.transform().color().w);
        }
    }

    private static void printVisibility(SkyBoxLayer.HidePart part) {
        System.out.printf(Locale.ROOT, "  vanilla %s visible: %.2f%n", part.getSerializedName(), SkyRenderHook.visibility(part));
    }
}
