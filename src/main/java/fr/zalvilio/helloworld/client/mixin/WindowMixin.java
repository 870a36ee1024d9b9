/*
 * Forces the custom window title: every call to the window's setTitle sets the GLFW title to the
 * custom one and cancels the original call, so the requested title is ignored.
 */
package fr.zalvilio.helloworld.client.mixin;

import com.mojang.blaze3d.platform.Window;

import fr.zalvilio.helloworld.client.title.CustomTitleIconClient;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Window.class)
public abstract class WindowMixin {
    /**
     * Shadows the native window handle that the GLFW call needs.
     */
    @Shadow
    public abstract long handle();

    /**
     * Replaces any requested title with the custom window title.
     */
    @Inject(method = "setTitle", at = @At("HEAD"), cancellable = true)
    private void helloworld$forceCustomTitle(String originalTitle, CallbackInfo callback) {
        GLFW.glfwSetWindowTitle(this.handle(), CustomTitleIconClient.windowTitle());
        callback.cancel();
    }
}
