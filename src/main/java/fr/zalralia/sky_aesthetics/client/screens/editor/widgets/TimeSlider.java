package fr.zalralia.sky_aesthetics.client.screens.editor.widgets;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * Slider over a full day cycle (0..23999), rendering the tick value and its corresponding time
 * of day as label.
 */
public class TimeSlider extends AbstractSliderButton {

    private static final int DAY = 24000;

    private final IntConsumer onChange;

    public TimeSlider(int width, int height, int initialTicks, IntConsumer onChange) {
        // The slider works on 0..1, so ticks are divided by a day; for example, 6000 starts at
        // 0.25.
        super(0, 0, width, height, Component.empty(), initialTicks / (double) DAY);
        this.onChange = onChange;
        // Needed because the super constructor was given an empty message.
        updateMessage();
    }

    /** The current value in ticks, bounded to a full day. */
    private int ticks() {
        // Rounds to the nearest tick. The right end (1.0) gives 24000, which the modulo maps back
        // to 0.
        return ((int) Math.round(value * DAY)) % DAY;
    }

    @Override
    protected void updateMessage() {
        int ticks = ticks();
        setMessage(Component.literal("Time: " + ticks + " (" + label(ticks) + ")"));
    }

    @Override
    protected void applyValue() {
        onChange.accept(ticks());
    }

    private static String label(int ticks) {
        // Below 1000 is sunrise, 5000..7000 is noon, 11000..13499 is sunset, 17000..19000 is
        // midnight, and from 22500 it is sunrise again.
        if (ticks < 1000) return "sunrise";
        if (ticks < 11000) return ticks < 5000 || ticks > 7000 ? "day" : "noon";
        if (ticks < 13500) return "sunset";
        if (ticks < 22500) return ticks < 17000 || ticks > 19000 ? "night" : "midnight";
        return "sunrise";
    }
}
