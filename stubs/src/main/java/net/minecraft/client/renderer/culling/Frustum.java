// Stand-in for Minecraft: the view frustum used for culling.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
