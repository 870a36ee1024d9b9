// Stand-in for Fabric Loader's mixin setup: a Java agent that applies the mixin configs named by
// each fabric.mod.json on the class path through the real Mixin library.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Arrays;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/google/", "net/fabricmc/loader/impl/"};
    /** The process's own stderr: a test runner may replace System.err with a buffered channel. */
    private static final java.io.PrintStream ERR = new java.io.PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.err), true);
    static String side = "client";

    private MixinAgent() {
    }

    /** The agent's argument is the side, {@code client} or {@code server}. */
    public static void premain(String arguments, Instrumentation instrumentation) {
        side = arguments == null || arguments.isBlank() ? "client" : arguments;
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        // Mixin's start-up messages go to stderr, so that standard output stays the game's.
        java.io.PrintStream out = System.out;
        System.setOut(System.err);
        MixinBootstrap.init();
        for (JsonObject mod : Launch.mods()) {
            for (JsonElement entry : mod.has("mixins") ? mod.getAsJsonArray("mixins") : new com.google.gson.JsonArray()) {
                String environment = entry.isJsonObject() && entry.getAsJsonObject().has("environment")
                        ? entry.getAsJsonObject().get("environment").getAsString() : "*";
                if (environment.equals("*") || environment.equals(side)) {
                    Mixins.addConfiguration(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        }
        StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment().setSide(side.equals("server") ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = ((StandInMixinService) org.spongepowered.asm.service.MixinService.getService()).createTransformer();
        System.setOut(out);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null || name == null || Arrays.stream(SKIPPED).anyMatch(name::startsWith)) {
                    return null;
                }
                try {
                    byte[] transformed = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    if (transformed != bytes && !Arrays.equals(transformed, bytes)) {
                        ERR.println("[loader] mixins applied to " + name.replace('/', '.'));
                    }
                    return transformed;
                } catch (Throwable failure) {
                    // The JVM would load the class untransformed: a failed mixin ends the run instead.
                    ERR.println("[loader] mixin failed on " + name.replace('/', '.'));
                    failure.printStackTrace(ERR);
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
