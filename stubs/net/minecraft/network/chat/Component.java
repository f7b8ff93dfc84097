// Stand-in for Minecraft, which no registry serves: a text.
package net.minecraft.network.chat;

@FunctionalInterface
public interface Component {
    String getString();

    static Component empty() {
        return literal("");
    }

    static Component literal(String text) {
        return () -> text;
    }
}
