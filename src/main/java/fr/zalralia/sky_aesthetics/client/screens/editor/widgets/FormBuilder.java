package fr.zalralia.sky_aesthetics.client.screens.editor.widgets;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A fluent facade over {@link FormList}. Each call forwards to the corresponding
 * {@link FormList} method and returns {@code this}.
 */
public class FormBuilder {

    private final FormList list;

    public FormBuilder(FormList list) {
        this.list = list;
    }

    /** Adds {@code control} together with {@code label}. */
    public FormBuilder labelled(Component label, AbstractWidget control) {
        list.addLabelled(label, control);
        return this;
    }

    /** Adds one wide control. */
    public FormBuilder wide(AbstractWidget control) {
        list.addWide(control);
        return this;
    }

    /** Adds several controls as one row. */
    public FormBuilder row(AbstractWidget... controls) {
        // List.of rejects null elements, so every control must be non-null.
        list.addRow(List.of(controls));
        return this;
    }
}
