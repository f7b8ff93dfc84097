/*
 * Holds one sky of the editor as public mutable fields with defaults. A new sky has a blank id and
 * the overworld, sun and moon shown with their vanilla textures, the old skybox off, and no layers
 * or objects. copy builds a separate copy, so edits to it never reach the original. displayName
 * supplies the label for problem messages.
 */
package fr.zalralia.sky_aesthetics.client.screens.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One sky of an {@link EditablePack}, in plain mutable fields for the editor's widgets.
 */
public class EditableSky {

    public String skyId = "";
    public String dimension = "minecraft:overworld";
    public final CelestialBody sun = new CelestialBody();
    public final CelestialBody moon = new CelestialBody();
    public final SkyBox skyBox = new SkyBox();
    public final List<EditableLayer> layers = new ArrayList<>();
    public final List<SkyObject> skyObjects = new ArrayList<>();

    /** The label put before each of this sky's problems: its id, or a fallback when the id is blank. */
    public String displayName() {
        // A null id and a whitespace-only id both fall back to the same label.
        return skyId == null || skyId.isBlank() ? "Unnamed sky" : skyId;
    }

    /** A deep copy: the layers through {@link EditableLayer#copy}, the rest field by field. */
    public EditableSky copy() {
        // The copy's final fields already hold fresh objects, so values are written into them
        // instead of being replaced.
        EditableSky c = new EditableSky();
        c.skyId = skyId;
        c.dimension = dimension;
        sun.copyInto(c.sun);
        moon.copyInto(c.moon);
        // SkyBox has no copy helper, so its two fields are copied one by one.
        c.skyBox.enabled = skyBox.enabled;
        c.skyBox.texture = skyBox.texture;
        layers.forEach(layer -> c.layers.add(layer.copy()));
        // A new SkyObject for each entry, so changing a texture on the copy leaves the original's
        // object as it was.
        skyObjects.forEach(object -> c.skyObjects.add(new SkyObject(object.texture)));
        return c;
    }

    /** The sun or the moon: shown or not, with the vanilla texture or a custom one. */
    public static class CelestialBody {
        public boolean enabled = true;
        /**
         * Off by default, so a new sun or moon uses the vanilla texture until a custom one is
         * turned on.
         */
        public boolean textureEnabled = false;
        public String texture = "";

        void copyInto(CelestialBody other) {
            other.enabled = enabled;
            other.textureEnabled = textureEnabled;
            other.texture = texture;
        }
    }

    /** The retired single skybox. */
    public static class SkyBox {
        public boolean enabled = false;
        public String texture = "";
    }

    /** An object drawn in the sky, by its texture. */
    public static class SkyObject {
        public String texture;

        public SkyObject(String texture) {
            this.texture = texture;
        }
    }
}
