/*
 * Starts Discord Rich Presence at client start-up from the loaded configuration and shuts it down
 * when the client stops. initialize reads the config and gives up with a log line when presence is
 * disabled or no usable client id is set. Otherwise it builds the activity, starts the IPC client
 * and registers stop on the stopping event, so the field is non-null only between those two
 * points.
 */
package fr.zalvilio.helloworld.client.rpc;

import fr.zalvilio.helloworld.HelloWorldMod;
import fr.zalvilio.helloworld.client.rpc.config.SanctuaryRpcConfig;
import fr.zalvilio.helloworld.client.rpc.discord.DiscordActivity;
import fr.zalvilio.helloworld.client.rpc.discord.DiscordIpcClient;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

public final class SanctuaryDiscordPresence {
    private static DiscordIpcClient discordIpcClient;

    private SanctuaryDiscordPresence() {
    }

    public static void initialize() {
        SanctuaryRpcConfig config = SanctuaryRpcConfig.load();
        if (!config.enabled()) {
            HelloWorldMod.LOGGER.info("Discord RPC Sanctuary desactive dans la configuration.");
            return;
        }

        if (!config.hasClientId()) {
            HelloWorldMod.LOGGER.warn("Sanctuary RPC attend un clientId Discord dans config/sanctuary-rpc.properties.");
            return;
        }

        discordIpcClient = new DiscordIpcClient(config.clientId(), DiscordActivity.fromConfig(config), HelloWorldMod.LOGGER);
        discordIpcClient.start();

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> stop());
    }

    private static void stop() {
        if (discordIpcClient != null) {
            discordIpcClient.stop();
            // Clearing the field makes a repeated stop call do nothing.
            discordIpcClient = null;
        }
    }
}
