/*
 * On common initialization, installs the log noise filter first, then initializes the MOTD
 * feature, and logs a load message once both calls have returned.
 */
package fr.zalvilio.helloworld;

import fr.zalvilio.helloworld.motd.MotdPlusPlusMod;
import fr.zalvilio.helloworld.noise.MinecraftNoiseLogFilter;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelloWorldMod implements ModInitializer {
    public static final String MOD_ID = "helloworld";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        MinecraftNoiseLogFilter.install();

        MotdPlusPlusMod.initialize();

        LOGGER.info("helloworld charge pour Minecraft 26.1.2.");
    }
}
