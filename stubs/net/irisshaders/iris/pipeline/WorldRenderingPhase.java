// Stand-in for the Iris shader mod, which no registry serves: the world-rendering phases.
package net.irisshaders.iris.pipeline;

/**
 * Only two of Iris's world-rendering phases exist in this stub.
 */
public enum WorldRenderingPhase {
    NONE, SKY
}
