/*
 * Connects the MOTD controller to the server lifecycle. It starts the controller when the server
 * has started and stops it when the server is stopping. It also registers an admin-only /motdpp
 * reload command, which reloads the config and sends a success message with the broadcast flag
 * set. initialize is guarded, so a second call registers nothing again.
 */
package fr.zalvilio.helloworld.motd;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MotdPlusPlusMod {
	public static final Logger LOGGER = LoggerFactory.getLogger("helloworld/motdpp");
	public static final MotdStatusController CONTROLLER = new MotdStatusController();

	/**
	 * Set on the first initialize call; later calls return early, before any registration.
	 */
	private static boolean initialized;

	private MotdPlusPlusMod() {
	}

	public static void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;

		ServerLifecycleEvents.SERVER_STARTED.register(CONTROLLER::start);
		ServerLifecycleEvents.SERVER_STOPPING.register(CONTROLLER::stop);
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
			Commands.literal("motdpp")
				.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
				.then(Commands.literal("reload").executes(context -> {
					CONTROLLER.reload(context.getSource().getServer());
					context.getSource().sendSuccess(() -> Component.literal("sanctuary MOTD++ config rechargee."), true);
					// Returning 1 tells Brigadier the command succeeded once.
					return 1;
				}))
		));
	}
}
