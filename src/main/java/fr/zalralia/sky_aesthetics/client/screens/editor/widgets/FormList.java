/*
 * Lays out form widgets from top to bottom. Each add call positions and sizes its controls at the
 * current y, keeps them, and then moves y down by the row's tallest control plus a 4-pixel gap.
 * Labels are kept only as text and position for the screen to draw. Both lists are handed out as
 * copies, in the order they were added.
 */
package fr.zalralia.sky_aesthetics.client.screens.editor.widgets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * The rows of an editor form. Each add places its controls on the next row, below the tallest control of the
 * row before.
 */
public class FormList {

    private static final int GAP = 4;

    private final int x;
    private final int width;
    private int nextY;
    private final List<AbstractWidget> controls = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();

    /** A label's text and where it is drawn. */
    public record Label(Component text, int x, int y) {}

    public FormList(int x, int y, int width) {
        this.x = x;
        this.nextY = y;
        this.width = width;
    }

    /** A label in the left third of the row, its control across the rest. */
    public void addLabelled(Component label, AbstractWidget control) {
        // A width of 300 gives the label 100 and the control 200, starting at x + 100; any
        // remainder from the integer division goes to the control.
        int labelWidth = width / 3;
        labels.add(new Label(label, x, nextY));
        place(control, x + labelWidth, width - labelWidth);
        nextRow(List.of(control));
    }

    /** One control across the whole row. */
    public void addWide(AbstractWidget control) {
        place(control, x, width);
        nextRow(List.of(control));
    }

    /** Controls side by side, sharing the row's width. */
    public void addRow(List<AbstractWidget> row) {
        // Three controls across 300 get (300 - 2 * 4) / 3 = 97 each, at x, x + 101 and x + 202;
        // the remainder of the division is left empty at the right.
        int each = (width - GAP * (row.size() - 1)) / row.size();
        for (int i = 0; i < row.size(); i++) place(row.get(i), x + i * (each + GAP), each);
        nextRow(row);
    }

    private void place(AbstractWidget control, int controlX, int controlWidth) {
        control.setPosition(controlX, nextY);
        control.setWidth(controlWidth);
        controls.add(control);
    }

    private void nextRow(List<AbstractWidget> row) {
        // A row whose tallest control is 20 moves y down by 24; orElse(0) covers a row with no
        // controls, which then moves y by the gap alone.
        nextY += row.stream().mapToInt(AbstractWidget::getHeight).max().orElse(0) + GAP;
    }

    /** Every control, in the order they were added, for the screen to add. */
    public List<AbstractWidget> controls() {
        // Copied, so callers can't add or remove controls behind the layout's back.
        return List.copyOf(controls);
    }

    /** Every label, for the screen to draw. */
    public List<Label> labels() {
        return List.copyOf(labels);
    }
}
