package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for the host: the game's mixin bootstrap, as a Java agent. It boots the real Mixin
 * library on the client side, applies the mixin config named by the agent's argument (what the
 * mod jar's MixinConfigs manifest line names for the real loader) and passes every class that
 * loads through it.
 */
public final class MixinHostAgent implements ClassFileTransformer {
    /**
     * Classes of the JVM, of Mixin itself and of the tools around the game are never targets.
     */
    private static final String[] SKIPPED_PACKAGES = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
        "com/google/", "host/", "org/apache/", "org/junit/", "org/opentest4j/", "org/apiguardian/"
    };

    private final IMixinTransformer transformer;

    private MixinHostAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String mixinConfig, Instrumentation instrumentation) {
        MixinBootstrap.init();
        Mixins.addConfiguration(mixinConfig);
        AgentMixinService service = (AgentMixinService) MixinService.getService();
        // Mixin selects configs only once the environment has reached the DEFAULT phase.
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        AgentMixinService.instrumentation = instrumentation;
        IMixinTransformer transformer = service.createTransformer();
        // Selects and prepares the config now, so its plugin loads outside a class transform and a
        // broken config stops the start.
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), MixinHostAgent.class.getName());
        instrumentation.addTransformer(new MixinHostAgent(transformer));
    }

    @Override
    public byte[] transform(
        ClassLoader loader,
        String className,
        Class<?> redefined,
        ProtectionDomain protectionDomain,
        byte[] bytes
    ) {
        if (loader == null || className == null || redefined != null) {
            return null;
        }
        for (String skipped : SKIPPED_PACKAGES) {
            if (className.startsWith(skipped)) {
                return null;
            }
        }
        String name = className.replace('/', '.');
        try {
            byte[] transformed = transformer.transformClassBytes(name, name, bytes);
            return transformed == bytes ? null : transformed;
        } catch (Throwable throwable) {
            // The JVM ignores a transformer's exception and would load the class without its
            // mixins. Invalid bytes make the class load fail instead.
            System.err.println("[mixin host] failed to apply mixins to " + name);
            throwable.printStackTrace();
            return new byte[] {0, 0, 0, 0};
        }
    }
}
