// Stand-in for Minecraft, which no registry serves: the per-draw uniform block. It keeps the values written, for the device's record.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

public class DynamicUniforms {
    /** The size of one block: two matrices, a colour and an offset. */
    private static final int SIZE = (16 + 4 + 4 + 16) * Float.BYTES;
    private final GpuBuffer buffer = new GpuBuffer(0);
    private final List<Transform> written = new ArrayList<>();

    /** The values of one {@code DynamicTransforms} block. */
    public record Transform(Matrix4f modelView, Vector4f color, Vector3f offset, Matrix4f textureMatrix) {
    }

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc color, Vector3fc offset, Matrix4fc textureMatrix) {
        // Keeps copies in a list instead of uploading, and each slice points at a list position: a
        // block is 40 floats, 160 bytes, so the third write gets offset 320, which read divides
        // back to index 2.
        written.add(new Transform(new Matrix4f(modelView), new Vector4f(color), new Vector3f(offset), new Matrix4f(textureMatrix)));
        return new GpuBufferSlice(buffer, (long) (written.size() - 1) * SIZE, SIZE);
    }

    /** The values written at the slice. */
    public Transform read(GpuBufferSlice slice) {
        return written.get((int) (slice.offset() / SIZE));
    }
}
