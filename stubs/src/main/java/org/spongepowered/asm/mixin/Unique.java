// Stand-in for Mixin: the @Unique marker.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
public @interface Unique {
}
