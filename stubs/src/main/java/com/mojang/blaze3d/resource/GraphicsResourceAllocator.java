// Stand-in for Minecraft: hands out transient render resources to post chains.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
}
