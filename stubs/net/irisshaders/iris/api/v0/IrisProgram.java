// Stand-in for the Iris shader mod, which no registry serves: the shader programs that pipelines are drawn with.
package net.irisshaders.iris.api.v0;

/**
 * Only two of Iris's shader programs exist in this stub.
 */
public enum IrisProgram {
    SKY_BASIC, SKY_TEXTURED
}
