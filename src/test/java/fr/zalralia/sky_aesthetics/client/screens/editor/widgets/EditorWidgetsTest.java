/*
 * Checks FormBuilder's layout on a FormList and the TimeSlider's tick reporting. A labelled row
 * puts the label at the form's left edge and the control 100 pixels in, filling the remaining 200
 * of the 300 width. A wide row spans the full width, and row splits it into two 148-pixel halves
 * with a 4-pixel gap. Each row moves 24 down: the 20-pixel widget height plus 4.
 */
package fr.zalralia.sky_aesthetics.client.screens.editor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class EditorWidgetsTest {

    private static AbstractWidget button(String text) {
        // Anonymous zero-width widget of height 20; the form sets its position and width.
        return new AbstractWidget(0, 0, 0, 20, Component.literal(text)) {};
    }

    @Test
    void aFormPlacesItsRowsAndTheTimeSliderReportsItsTicks() {
        List<Integer> reported = new ArrayList<>();
        TimeSlider slider = new TimeSlider(0, 20, 6000, reported::add);
        AbstractWidget wide = button("wide");
        AbstractWidget left = button("left");
        AbstractWidget right = button("right");
        FormList form = new FormList(10, 20, 300);
        new FormBuilder(form).labelled(Component.literal("Time"), slider).wide(wide).row(left, right);

        assertEquals(List.of(slider, wide, left, right), form.controls());
        FormList.Label label = form.labels().getFirst();
        assertEquals(List.of("Time", 10, 20), List.of(label.text().getString(), label.x(), label.y()));
        assertEquals(List.of(110, 20, 200), List.of(slider.getX(), slider.getY(), slider.getWidth()));
        assertEquals(List.of(10, 44, 300), List.of(wide.getX(), wide.getY(), wide.getWidth()));
        assertEquals(List.of(10, 68, 148), List.of(left.getX(), left.getY(), left.getWidth()));
        assertEquals(List.of(162, 68, 148), List.of(right.getX(), right.getY(), right.getWidth()));

        assertEquals("Time: 6000 (noon)", slider.getMessage().getString());
        // The track starts 4 pixels in and spans the width less 8, so its middle is half a day.
        slider.onClick(slider.getX() + 4 + 96, 0);
        assertEquals("Time: 12000 (sunset)", slider.getMessage().getString());
        // A click past the right end reports 0, not 24000, and is labelled sunrise.
        slider.onClick(400, 0);
        assertEquals("Time: 0 (sunrise)", slider.getMessage().getString());
        // Only clicks reach the callback; the starting value of 6000 is never reported.
        assertEquals(List.of(12000, 0), reported);
    }
}
