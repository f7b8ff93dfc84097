// Stand-in for Minecraft, which no registry serves: a widget's position, size and message.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Holds only layout and message; nothing here draws or takes input, unlike vanilla's widget.
 */
public abstract class AbstractWidget {
    private int x;
    private int y;
    private int width;
    private final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
