/*
 * Client entry point that logs that the client side started, then initializes the rich presence
 * integration.
 */
package fr.zalvilio.helloworld.client;

import fr.zalvilio.helloworld.HelloWorldMod;
import fr.zalvilio.helloworld.client.rpc.SanctuaryDiscordPresence;

import net.fabricmc.api.ClientModInitializer;

public class HelloWorldClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        HelloWorldMod.LOGGER.info("helloworld client initialise.");

        SanctuaryDiscordPresence.initialize();
    }
}
