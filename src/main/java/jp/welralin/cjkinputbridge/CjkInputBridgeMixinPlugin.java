/*
 * Mixin config plugin that makes one accessor mixin depend on whether the LWJGLX Display class
 * exists and what shape it has. Every other mixin is applied unconditionally. shouldApplyMixin is
 * the only hook with logic, and it hands the legacy accessor's case to a bytecode scan; the
 * remaining hooks are empty or return null.
 */
package jp.welralin.cjkinputbridge;

import static org.objectweb.asm.Opcodes.ACC_PUBLIC;
import static org.objectweb.asm.Opcodes.ACC_STATIC;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class CjkInputBridgeMixinPlugin implements IMixinConfigPlugin {
    /**
     * Compared against mixinClassName in shouldApplyMixin. It must equal the mixin's fully
     * qualified class name exactly, otherwise the gate never triggers and the accessor is applied
     * like every other mixin.
     */
    private static final String LEGACY_LWJGLXX_ACCESSOR =
        "jp.welralin.cjkinputbridge.mixin.accessor.LwjglxxWindowAccessor";

    @Override
    public void onLoad(String mixinPackage) {
        // no-op
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (LEGACY_LWJGLXX_ACCESSOR.equals(mixinClassName)) {
            return requiresLegacyLwjglxxAccessor();
        }
        return true;
    }

    /** Returns true when the LWJGLX Display class exists but lacks a public static getWindow()J method. */
    private static boolean requiresLegacyLwjglxxAccessor() {
        ClassLoader loader = CjkInputBridgeMixinPlugin.class.getClassLoader();
        // Reads the class file as a resource instead of loading the class, so the check defines
        // nothing. A null stream means LWJGLX is not on the classpath, and the accessor is then
        // not applied.
        try (InputStream stream = loader.getResourceAsStream("org/lwjglx/opengl/Display.class")) {
            if (stream == null) {
                return false;
            }
            ClassNode display = new ClassNode();
            // Only method names, descriptors and access flags are inspected, so code, debug info
            // and frames are skipped.
            new ClassReader(stream).accept(display, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            for (MethodNode method : display.methods) {
                // Both access bits must be set. A getWindow with only ACC_PUBLIC fails the mask
                // test, so only a public static method returning long stops the accessor from
                // being applied.
                if ("getWindow".equals(method.name)
                    && "()J".equals(method.desc)
                    && (method.access & (ACC_PUBLIC | ACC_STATIC)) == (ACC_PUBLIC | ACC_STATIC)) {
                    return false;
                }
            }
            // Display exists without a matching getWindow, so the legacy accessor is applied.
            return true;
        } catch (IOException | RuntimeException ignored) {
            return false;
        }
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        // no-op
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those declared in the config.
        return null;
    }

    @Override
    public void preApply(
        String targetClassName,
        ClassNode targetClass,
        String mixinClassName,
        IMixinInfo mixinInfo
    ) {
        // no-op
    }

    @Override
    public void postApply(
        String targetClassName,
        ClassNode targetClass,
        String mixinClassName,
        IMixinInfo mixinInfo
    ) {
        // no-op
    }
}
