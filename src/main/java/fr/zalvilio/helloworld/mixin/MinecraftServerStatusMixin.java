/*
 * Hooks the return of MinecraftServer.getStatus and replaces each result with the status that the
 * shared MOTD controller builds from the server and the original snapshot.
 */
package fr.zalvilio.helloworld.mixin;

import fr.zalvilio.helloworld.motd.MotdPlusPlusMod;

import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerStatusMixin {
	@Inject(method = "getStatus", at = @At("RETURN"), cancellable = true)
	private void motdpp$replaceStatusSnapshot(CallbackInfoReturnable<ServerStatus> cir) {
		// The double cast is needed because, at compile time, the mixin class is not a
		// MinecraftServer subtype.
		MinecraftServer server = (MinecraftServer) (Object) this;
		cir.setReturnValue(MotdPlusPlusMod.CONTROLLER.dynamicStatus(server, cir.getReturnValue()));
	}
}
