/*
 * Checks the mixin config plugin. The GUI accessor mixins must have been applied to their vanilla
 * targets, and the legacy window accessor must apply only when the class path offers an
 * org.lwjglx.opengl.Display without a public static getWindow. Each case loads a fresh plugin in
 * an isolated class loader over a generated Display class, so the answer depends only on that
 * folder.
 */
package jp.welralin.cjkinputbridge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.objectweb.asm.Opcodes.ACC_PUBLIC;
import static org.objectweb.asm.Opcodes.ACC_STATIC;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import jp.welralin.cjkinputbridge.mixin.accessor.GuiContainerCreativeAccessor;
import jp.welralin.cjkinputbridge.mixin.accessor.GuiScreenInvoker;
import jp.welralin.cjkinputbridge.mixin.accessor.GuiTextFieldAccessor;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainerCreative;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

class CjkInputBridgeMixinPluginTest {
    private static final String LEGACY_ACCESSOR = "jp.welralin.cjkinputbridge.mixin.accessor.LwjglxxWindowAccessor";

    @Test
    void configAppliesTheGuiMixins() {
        // Each vanilla class passes only if the accessor interface was added to it while it
        // loaded.
        assertTrue(GuiScreenInvoker.class.isAssignableFrom(GuiScreen.class));
        assertTrue(GuiTextFieldAccessor.class.isAssignableFrom(GuiTextField.class));
        assertTrue(GuiContainerCreativeAccessor.class.isAssignableFrom(GuiContainerCreative.class));
    }

    @Test
    void legacyAccessorAppliesOnlyToADisplayWithoutPublicStaticGetWindow(@TempDir Path folder) throws Exception {
        // No Display at all: the legacy accessor is refused, while an unrelated mixin is still
        // applied.
        assertFalse(shouldApply(folder.resolve("none"), null, LEGACY_ACCESSOR));
        assertTrue(shouldApply(folder.resolve("none"), null, "jp.welralin.cjkinputbridge.mixin.MixinGuiScreen"));
        // Display without getWindow applies the legacy accessor; with it, the accessor is refused.
        // Separate subfolders keep each generated class out of the other cases.
        assertTrue(shouldApply(folder.resolve("legacy"), false, LEGACY_ACCESSOR));
        assertFalse(shouldApply(folder.resolve("current"), true, LEGACY_ACCESSOR));
    }

    /**
     * Asks a plugin loaded in its own class loader, whose path holds a Display class (with or
     * without getWindow) or none.
     */
    private static boolean shouldApply(Path folder, Boolean withGetWindow, String mixin) throws Exception {
        if (withGetWindow != null) {
            // COMPUTE_MAXS makes the writer work out stack and locals, so the zeros given to
            // visitMaxs are replaced.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            writer.visit(Opcodes.V17, ACC_PUBLIC, "org/lwjglx/opengl/Display", null, "java/lang/Object", null);
            if (withGetWindow) {
                MethodVisitor method = writer.visitMethod(ACC_PUBLIC | ACC_STATIC, "getWindow", "()J", null, null);
                method.visitCode();
                method.visitInsn(Opcodes.LCONST_0);
                method.visitInsn(Opcodes.LRETURN);
                method.visitMaxs(0, 0);
                method.visitEnd();
            }
            writer.visitEnd();
            Path classFile = folder.resolve("org/lwjglx/opengl/Display.class");
            Files.createDirectories(classFile.getParent());
            Files.write(classFile, writer.toByteArray());
        }
        URL[] path = {
            folder.toUri().toURL(),
            location(CjkInputBridgeMixinPlugin.class),
            location(IMixinConfigPlugin.class),
            location(ClassReader.class),
            location(ClassNode.class)
        };
        // A null parent leaves only the bootstrap loader above, so the plugin, Mixin, ASM and
        // Display are all read from these URLs and not from the test's own class path.
        try (URLClassLoader loader = new URLClassLoader(path, null)) {
            Class<?> plugin = loader.loadClass(CjkInputBridgeMixinPlugin.class.getName());
            // Reflection is needed because the plugin class from this loader is a different class
            // from the one the test compiled against.
            return (Boolean) plugin.getMethod("shouldApplyMixin", String.class, String.class)
                .invoke(plugin.getConstructor().newInstance(), "org.lwjglx.opengl.Display$Window", mixin);
        }
    }

    private static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }
}
