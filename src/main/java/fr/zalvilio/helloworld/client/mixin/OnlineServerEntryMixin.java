/*
 * Drives a client-side animation of a server list entry from data carried in the style insertion
 * of the server's MOTD. Each draw first checks whether the insertion string changed; only then is
 * it decoded, the receive time reset and the GIF icon frames reloaded. The time elapsed since
 * receipt, plus the payload's tick offset, gives a render tick that selects both the MOTD text and
 * the favicon frame, and the icon is uploaded again only when its bytes change.
 */
package fr.zalvilio.helloworld.client.mixin;

import fr.zalvilio.helloworld.motd.AnimationPayload;
import fr.zalvilio.helloworld.motd.GifFrameData;
import fr.zalvilio.helloworld.motd.GifIconLoader;
import fr.zalvilio.helloworld.motd.MotdPlusPlusMod;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Animates incoming server entries on the client.
 * <p>
 * This mixin decodes the {@link AnimationPayload} from the MOTD insertion and applies the animation frames locally.
 */
@Mixin(targets = "net.minecraft.client.gui.screens.multiplayer.ServerSelectionList$OnlineServerEntry")
public abstract class OnlineServerEntryMixin {
    @Shadow @Final private ServerData serverData;
    @Shadow @Final private FaviconTexture icon;

    @Invoker("uploadServerIcon")
    abstract boolean motdpp$uploadServerIcon(byte[] iconBytes);

    /**
     * Last insertion seen; compared on every draw to decide whether to decode again.
     */
    @Unique private String motdpp$lastPayloadInsertion;
    @Unique private AnimationPayload motdpp$payload;
    @Unique private List<GifFrameData> motdpp$iconFrames = List.of();
    /**
     * Client time when the current payload was decoded; the zero point for elapsed ticks.
     */
    @Unique private long motdpp$receivedAtMillis;
    /**
     * Bytes of the last successfully uploaded icon; null forces the next frame to upload.
     */
    @Unique private byte[] motdpp$lastRenderedIconBytes;

    /**
     * Swaps in the current MOTD and favicon frames before the entry is drawn.
     */
    @Inject(method = "extractContent", at = @At("HEAD"))
    private void motdpp$animateLocally(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick, CallbackInfo callback) {
        motdpp$tryDecodePayload();
        if (motdpp$payload == null) {
            return;
        }

        // Elapsed milliseconds become 50 ms ticks: with tickOffset 10 and 1230 ms elapsed, 10 + 24
        // = 34. Math.max keeps a negative elapsed time from moving the tick backwards.
        long renderTick = motdpp$payload.tickOffset + Math.max(0L, (Util.getMillis() - motdpp$receivedAtMillis) / 50L);
        // The insertion is put back on the new MOTD so the next draw sees the same string and does
        // not treat the replaced text as a new payload.
        serverData.motd = Component.literal(motdpp$frameAt(renderTick)).withStyle(Style.EMPTY.withInsertion(motdpp$lastPayloadInsertion));

        byte[] iconBytes = motdpp$iconBytesAt(renderTick);
        // Upload only when the frame differs from the last one; the copy is stored only after a
        // successful upload, so a failed upload is retried on the next draw.
        if (iconBytes != null && !Arrays.equals(motdpp$lastRenderedIconBytes, iconBytes) && motdpp$uploadServerIcon(iconBytes)) {
            motdpp$lastRenderedIconBytes = iconBytes.clone();
        }
    }

    @Unique
    private void motdpp$tryDecodePayload() {
        // A null MOTD counts as a null insertion.
        String payloadInsertion = serverData.motd == null ? null : serverData.motd.getStyle().getInsertion();
        if (Objects.equals(motdpp$lastPayloadInsertion, payloadInsertion)) {
            return;
        }

        // All cached state is replaced together, so the timestamp, icon frames and last icon
        // belong to the same payload.
        motdpp$lastPayloadInsertion = payloadInsertion;
        motdpp$payload = AnimationPayload.decode(payloadInsertion, MotdPlusPlusMod.LOGGER);
        motdpp$receivedAtMillis = Util.getMillis();
        motdpp$lastRenderedIconBytes = null;
        // A payload that fails to decode leaves no icon frames, so no icon is uploaded.
        motdpp$iconFrames = motdpp$payload == null ? List.of() : GifIconLoader.load(motdpp$payload.gifBytes(), MotdPlusPlusMod.LOGGER);
    }

    @Unique
    private String motdpp$frameAt(long renderTick) {
        // An absent or empty frame list falls back to a single default frame, so the list is never
        // empty below.
        List<String> motdFrames = motdpp$payload.motdFrames == null || motdpp$payload.motdFrames.isEmpty()
                ? List.of("sanctuary")
                : motdpp$payload.motdFrames;
        String scrollText = motdpp$payload.scrollText == null ? "" : motdpp$payload.scrollText;
        // Frame mode: with a speed of 5 ticks, three frames and render tick 34, 34 / 5 = 6 and 6 %
        // 3 = 0, so the first frame shows.
        if ("frames".equals(motdpp$payload.normalizedMode()) || (scrollText.isBlank() && !motdFrames.isEmpty())) {
            int frame = (int) ((renderTick / motdpp$payload.normalizedMotdSpeedTicks()) % motdFrames.size());
            String value = motdFrames.get(frame);
            return value.isBlank() ? "sanctuary" : value;
        }

        // Scroll mode: a null padding becomes three spaces and the window is at least one glyph
        // wide.
        String padding = motdpp$payload.scrollPadding == null ? "   " : motdpp$payload.scrollPadding;
        int windowWidth = Math.max(1, motdpp$payload.scrollWindowWidth);
        if (scrollText.isBlank()) {
            scrollText = String.join(" | ", motdFrames);
        }

        // Working in code points keeps surrogate pairs whole when the window cuts the text.
        int[] glyphs = (scrollText + padding).codePoints().toArray();
        if (glyphs.length == 0) {
            return motdFrames.getFirst();
        }

        int offset = (int) ((renderTick / motdpp$payload.normalizedMotdSpeedTicks()) % glyphs.length);
        StringBuilder builder = new StringBuilder();
        // The window wraps around the text: for "ab" plus three spaces (5 glyphs), width 3 and
        // offset 4, it reads glyphs 4, 0 and 1, giving " ab".
        for (int index = 0; index < windowWidth; index++) {
            builder.appendCodePoint(glyphs[(offset + index) % glyphs.length]);
        }

        String output = builder.toString();
        // An all-blank window, such as one lying over the padding only, shows the first MOTD frame
        // instead.
        return output.isBlank() ? motdFrames.getFirst() : output;
    }

    @Unique
    private byte[] motdpp$iconBytesAt(long renderTick) {
        // Null tells the caller there is nothing to upload.
        if (motdpp$iconFrames.isEmpty()) {
            return null;
        }
        if (motdpp$iconFrames.size() == 1) {
            return motdpp$iconFrames.getFirst().pngBytes();
        }

        // Total ticks in one loop of the GIF; a non-positive sum cannot be cycled, so the first
        // frame is used.
        long cycleTicks = motdpp$iconFrames.stream().mapToLong(GifFrameData::durationTicks).sum();
        if (cycleTicks <= 0L) {
            return motdpp$iconFrames.getFirst().pngBytes();
        }

        // Cumulative search: durations 2, 3 and 5 give a 10-tick cycle; tick 34 maps to 4, which
        // passes 2 and falls before 5, so the second frame is returned.
        long cycleTick = renderTick % cycleTicks;
        long cursor = 0L;
        for (GifFrameData frame : motdpp$iconFrames) {
            cursor += frame.durationTicks();
            if (cycleTick < cursor) {
                return frame.pngBytes();
            }
        }

        return motdpp$iconFrames.getLast().pngBytes();
    }
}
