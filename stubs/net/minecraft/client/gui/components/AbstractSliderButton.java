// Stand-in for Minecraft, which no registry serves: a slider over 0..1.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Sets the value from the mouse's x over the track, then applies it when it changed and updates the message. */
    public void onClick(double mouseX, double mouseY) {
        double previous = value;
        value = Math.clamp((mouseX - (getX() + 4)) / (getWidth() - 8), 0.0, 1.0);
        if (previous != value) applyValue();
        updateMessage();
    }
}
