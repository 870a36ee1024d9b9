/*
 * Hooks the start of the client's run method to apply the custom window title and icon to the
 * client's window.
 */
package fr.zalvilio.helloworld.client.mixin;

import fr.zalvilio.helloworld.client.title.CustomTitleIconClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {
    @Inject(method = "run", at = @At("HEAD"))
    private void helloworld$applyWindowTitleAndIcon(CallbackInfo ci) {
        // The double cast through Object lets the mixin class refer to itself as the target
        // Minecraft instance.
        Minecraft client = (Minecraft) (Object) this;
        CustomTitleIconClient.apply(client.getWindow());
    }
}
