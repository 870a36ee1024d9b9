/*
 * Serves each Minecraft server's status response with an animated MOTD text and server icon that
 * advance with the time since the animation state was loaded. `start` records the icon already in
 * the status as a fallback, then loads the config and the `server-icon.gif` frames into a
 * per-server state. `reload` rebuilds that state and restarts the clock, and `stop` discards it.
 * On each status request, `dynamicStatus` turns elapsed nanoseconds into 50 ms ticks.
 * `MotdAnimator` picks the text, `IconAnimator` picks the icon frame, and `AnimationPayload` may
 * attach an insertion string to the description.
 */
package fr.zalvilio.helloworld.motd;

import fr.zalvilio.helloworld.motd.config.MotdppConfig;

import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;

public final class MotdStatusController {
    /**
     * 50,000,000 ns is 50 ms, so twenty ticks pass per second of wall time.
     */
    private static final long NANOS_PER_TICK = 50_000_000L;

    /**
     * Keyed by reference identity, so each server object gets its own state even if two servers
     * compare equal.
     */
    private final Map<MinecraftServer, ServerAnimationState> states = new IdentityHashMap<>();

    public void start(MinecraftServer server) {
        ServerStatus currentStatus = server.getStatus();
        // A server without a status or favicon yields a null fallback, which `faviconAt` returns
        // when no GIF frames were loaded.
        ServerStatus.Favicon fallbackIcon = currentStatus == null ? null : currentStatus.favicon().orElse(null);
        states.put(server, ServerAnimationState.load(server, fallbackIcon));
    }

    public void stop(MinecraftServer server) {
        states.remove(server);
    }

    public void reload(MinecraftServer server) {
        ServerAnimationState currentState = states.get(server);
        ServerStatus currentStatus = server.getStatus();
        // An existing state's fallback is reused rather than re-reading the status, so the icon
        // captured at `start` carries across reloads.
        ServerStatus.Favicon fallbackIcon = currentState != null
                ? currentState.fallbackIcon()
                : currentStatus == null ? null : currentStatus.favicon().orElse(null);
        // The new state takes a fresh start time, so reloading restarts both animations from tick
        // zero.
        states.put(server, ServerAnimationState.load(server, fallbackIcon));
    }

    public ServerStatus dynamicStatus(MinecraftServer server, ServerStatus baseStatus) {
        ServerAnimationState state = states.get(server);
        // A server that was never started or has been stopped gets its base status back unchanged.
        if (state == null || baseStatus == null) {
            return baseStatus;
        }
        return state.createStatus(baseStatus, System.nanoTime());
    }

    /**
     * Immutable snapshot of one load: the config, both animators, the fallback icon, the raw GIF
     * bytes and the nanosecond time the animations count from.
     */
    private record ServerAnimationState(
            MotdppConfig config,
            MotdAnimator motdAnimator,
            IconAnimator iconAnimator,
            ServerStatus.Favicon fallbackIcon,
            byte[] rawGifBytes,
            long startedAtNanos
    ) {
        private static final String GIF_FILE_NAME = "server-icon.gif";

        private static ServerAnimationState load(MinecraftServer server, ServerStatus.Favicon fallbackIcon) {
            // The config comes from the Fabric config directory, while the GIF is resolved through
            // the server's own `getFile`.
            Path configPath = FabricLoader.getInstance().getConfigDir().resolve("motdpp.json");
            MotdppConfig config = MotdppConfig.load(configPath, MotdPlusPlusMod.LOGGER);
            Path gifPath = server.getFile(GIF_FILE_NAME);
            // Each decoded frame's PNG bytes become a `Favicon`, paired with that frame's duration
            // in ticks.
            List<IconAnimator.IconFrame> iconFrames = GifIconLoader.load(gifPath, MotdPlusPlusMod.LOGGER)
                    .stream()
                    .map(frame -> new IconAnimator.IconFrame(new ServerStatus.Favicon(frame.pngBytes()), frame.durationTicks()))
                    .toList();

            return new ServerAnimationState(
                    config,
                    MotdAnimator.create(config),
                    IconAnimator.create(iconFrames),
                    fallbackIcon,
                    GifIconLoader.readGifBytes(gifPath, MotdPlusPlusMod.LOGGER),
                    System.nanoTime()
            );
        }

        private ServerStatus createStatus(ServerStatus baseStatus, long nowNanos) {
            // Integer division floors the result: 1,234,000,000 ns elapsed gives 24 ticks. `max`
            // keeps the tick count from going negative.
            long elapsedTicks = Math.max(0L, (nowNanos - startedAtNanos) / NANOS_PER_TICK);
            String motd = motdAnimator.frameAt(elapsedTicks);
            ServerStatus.Favicon favicon = iconAnimator.faviconAt(elapsedTicks, fallbackIcon);
            // When the payload is null, the description is left as a plain literal with no style.
            String insertion = AnimationPayload.encode(config, rawGifBytes, elapsedTicks, MotdPlusPlusMod.LOGGER);

            MutableComponent description = Component.literal(motd);
            if (insertion != null) {
                description = description.withStyle(Style.EMPTY.withInsertion(insertion));
            }

            // Players, version and secure-chat flag are copied from the base status. A null
            // favicon becomes an empty `Optional`.
            return new ServerStatus(
                    description,
                    baseStatus.players(),
                    baseStatus.version(),
                    Optional.ofNullable(favicon),
                    baseStatus.enforcesSecureChat()
            );
        }
    }

    /**
     * Produces the MOTD text for a tick count, either cycling through whole frames or sliding a
     * fixed-width window along a looping scroll string.
     */
    private static final class MotdAnimator {
        private final String mode;
        private final int speedTicks;
        private final List<String> frameSequence;
        private final int[] scrollCodePoints;
        private final int scrollWindowWidth;

        private MotdAnimator(String mode, int speedTicks, List<String> frameSequence, int[] scrollCodePoints, int scrollWindowWidth) {
            this.mode = mode;
            this.speedTicks = speedTicks;
            this.frameSequence = frameSequence;
            this.scrollCodePoints = scrollCodePoints;
            this.scrollWindowWidth = scrollWindowWidth;
        }

        private static MotdAnimator create(MotdppConfig config) {
            List<String> frames = config.normalizedFrames();
            String scrollText = config.normalizedScrollText();

            // With the normalized config, frame mode is chosen when the mode is `frames` or when
            // the scroll text is blank.
            if ("frames".equals(config.normalizedMode()) || (scrollText.isBlank() && !frames.isEmpty())) {
                return new MotdAnimator(
                        "frames",
                        config.normalizedMotdSpeedTicks(),
                        frames,
                        new int[0],
                        0
                );
            }

            if (scrollText.isBlank()) {
                scrollText = String.join(" | ", frames);
            }

            // The padding separates the end of the text from its restart. Converting to code
            // points keeps surrogate pairs from being split by the window.
            String scrollSource = scrollText + config.normalizedScrollPadding();
            return new MotdAnimator(
                    "scroll",
                    config.normalizedMotdSpeedTicks(),
                    frames,
                    scrollSource.codePoints().toArray(),
                    config.normalizedScrollWindowWidth()
            );
        }

        private String frameAt(long elapsedTicks) {
            if ("frames".equals(mode)) {
                // With `speedTicks` 2 and 7 elapsed ticks, the step is 3, which selects index 0 of
                // a three-frame list.
                long frameStep = elapsedTicks / speedTicks;
                int frameIndex = (int) (frameStep % frameSequence.size());
                String frame = frameSequence.get(frameIndex);
                // A blank frame is replaced with the literal `motd++` so the description is never
                // empty.
                return frame.isBlank() ? "motd++" : frame;
            }

            if (scrollCodePoints.length == 0) {
                return frameSequence.isEmpty() ? "motd++" : frameSequence.getFirst();
            }

            long scrollStep = elapsedTicks / speedTicks;
            // For a 10-code-point source, step 23 gives offset 3, so the window starts at the
            // fourth code point.
            int offset = (int) (scrollStep % scrollCodePoints.length);
            String frame = buildScrollFrame(offset);
            // A window made only of whitespace, such as one lying entirely in the padding, shows
            // the first frame instead.
            return frame.isBlank() && !frameSequence.isEmpty() ? frameSequence.getFirst() : frame;
        }

        // Wraps around the scroll text so the window is always filled
        private String buildScrollFrame(int offset) {
            if (scrollCodePoints.length == 0) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            // With 10 code points, offset 8 and width 4, the indices read are 8, 9, 0 and 1. A
            // width larger than the source repeats the text.
            for (int index = 0; index < scrollWindowWidth; index++) {
                int codePoint = scrollCodePoints[(offset + index) % scrollCodePoints.length];
                builder.appendCodePoint(codePoint);
            }
            return builder.toString();
        }
    }

    /**
     * Chooses the icon frame for a tick count by walking cumulative frame durations within one
     * looping cycle.
     */
    static final class IconAnimator {
        private final List<IconFrame> frames;
        private final long cycleDurationTicks;

        private IconAnimator(List<IconFrame> frames) {
            this.frames = frames;
            // The cycle length is the sum of all frame durations in ticks.
            this.cycleDurationTicks = frames.stream().mapToLong(frame -> frame.durationTicks()).sum();
        }

        private static IconAnimator create(List<IconFrame> frames) {
            return new IconAnimator(frames);
        }

        private ServerStatus.Favicon faviconAt(long elapsedTicks, ServerStatus.Favicon fallbackIcon) {
            if (frames.isEmpty()) {
                return fallbackIcon;
            }
            // A single frame, or a total duration that is not positive, shows the first frame.
            // This also keeps the modulo below from dividing by zero.
            if (frames.size() == 1 || cycleDurationTicks <= 0L) {
                return frames.getFirst().favicon();
            }

            // With durations 5, 3 and 2, the cycle is 10. Tick 17 maps to 7, and the cursor
            // reaches 5 and then 8, so the second frame is returned.
            long tickInCycle = elapsedTicks % cycleDurationTicks;
            long cursor = 0L;
            for (IconFrame frame : frames) {
                cursor += frame.durationTicks();
                if (tickInCycle < cursor) {
                    return frame.favicon();
                }
            }
            return frames.getLast().favicon();
        }

        record IconFrame(ServerStatus.Favicon favicon, int durationTicks) {
        }
    }
}
