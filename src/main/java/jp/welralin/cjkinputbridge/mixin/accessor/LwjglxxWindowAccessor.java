package jp.welralin.cjkinputbridge.mixin.accessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for the static native window handle of the LWJGLXX display window.
 */
@Mixin(targets = "org.lwjglx.opengl.Display$Window", remap = false)
public interface LwjglxxWindowAccessor {
    @Accessor(value = "handle", remap = false)
    static long cjkinputbridge$getHandle() {
        // Mixin transforms this to a static field read at runtime.
        throw new AssertionError("LWJGLXX Window accessor was not transformed");
    }
}
