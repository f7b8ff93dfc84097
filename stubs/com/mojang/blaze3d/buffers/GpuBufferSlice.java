// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a range of a buffer.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
