// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a framebuffer's colour and depth views.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView colorTextureView;
    private final GpuTextureView depthTextureView;

    /**
     * Both views exist at once and have no size, unlike the real target's.
     */
    public RenderTarget(String name) {
        this.colorTextureView = new GpuTextureView(name + " / Color");
        this.depthTextureView = new GpuTextureView(name + " / Depth");
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }
}
