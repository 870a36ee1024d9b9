/*
 * Packs the MOTD animation settings and an optional GIF into one string: Gson JSON, then gzip,
 * then Base64, behind a fixed prefix. encode fills the payload from the config's normalized values
 * and, when the result is too long, tries again without the GIF. decode reverses these steps for
 * prefixed strings and returns null on any failure. The public fields define the JSON shape, so
 * renaming them changes what the other side reads.
 */
package fr.zalvilio.helloworld.motd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import fr.zalvilio.helloworld.motd.config.MotdppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;

public final class AnimationPayload {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String PREFIX = "helloworld_motd:";
	/**
	 * Measured in characters of the whole prefixed string and enforced both when encoding and when
	 * decoding.
	 */
	private static final int MAX_INSERTION_CHARS = 20_000;

	public String motdMode;
	public String scrollText;
	public String scrollPadding;
	public int scrollWindowWidth;
	public int motdSpeedTicks;
	public List<String> motdFrames;
	public String gifBase64;
	public long tickOffset;

	/**
	 * Returns null when the payload exceeds the limit even without the GIF, so callers must handle
	 * null; null gifBytes means no GIF is sent.
	 */
	public static String encode(MotdppConfig config, byte[] gifBytes, long tickOffset, Logger logger) {
		AnimationPayload payload = new AnimationPayload();
		payload.motdMode = config.normalizedMode();
		payload.scrollText = config.normalizedScrollText();
		payload.scrollPadding = config.normalizedScrollPadding();
		payload.scrollWindowWidth = config.normalizedScrollWindowWidth();
		payload.motdSpeedTicks = config.normalizedMotdSpeedTicks();
		payload.motdFrames = config.normalizedFrames();
		payload.tickOffset = tickOffset;
		payload.gifBase64 = gifBytes == null ? null : Base64.getEncoder().encodeToString(gifBytes);

		String encoded = encodePayload(payload);
		if (encoded.length() <= MAX_INSERTION_CHARS) {
			return encoded;
		}

		// Retry without the GIF so the text animation can still be sent.
		if (payload.gifBase64 != null) {
			payload.gifBase64 = null;
			encoded = encodePayload(payload);
			if (encoded.length() <= MAX_INSERTION_CHARS) {
				logger.warn("motd++: payload GIF trop gros pour le ping status, animation d'icone client desactivee");
				return encoded;
			}
		}

		logger.warn("motd++: payload MOTD trop gros pour le ping status, animation client desactivee");
		return null;
	}

	/**
	 * Returns null for a null or unprefixed string, an oversized one, bad Base64, broken gzip data
	 * or malformed JSON.
	 */
	public static AnimationPayload decode(String insertion, Logger logger) {
		if (insertion == null || !insertion.startsWith(PREFIX)) {
			return null;
		}

		// Checked before any Base64 or gzip work, so oversized input is dropped cheaply.
		if (insertion.length() > MAX_INSERTION_CHARS) {
			logger.warn("motd++: payload client trop gros ({} caracteres), ignore", insertion.length());
			return null;
		}

		try {
			byte[] compressed = Base64.getDecoder().decode(insertion.substring(PREFIX.length()));
			try (
				GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
			) {
				String json = new String(gzipInputStream.readAllBytes(), StandardCharsets.UTF_8);
				return GSON.fromJson(json, AnimationPayload.class);
			}
		} catch (IOException | IllegalArgumentException | JsonParseException exception) {
			logger.warn("motd++: impossible de decoder le payload client", exception);
			return null;
		}
	}

	/**
	 * Null when the GIF is absent or blank, or when its Base64 is invalid.
	 */
	public byte[] gifBytes() {
		if (gifBase64 == null || gifBase64.isBlank()) {
			return null;
		}
		try {
			return Base64.getDecoder().decode(gifBase64);
		} catch (IllegalArgumentException exception) {
			return null;
		}
	}

	public String normalizedMode() {
		// Any value other than "frames", null included, falls back to "scroll".
		return Objects.equals(this.motdMode, "frames") ? "frames" : "scroll";
	}

	public int normalizedMotdSpeedTicks() {
		// Clamps zero or negative speeds to one tick, so 0 and -3 both give 1.
		return Math.max(1, this.motdSpeedTicks);
	}

	private static String encodePayload(AnimationPayload payload) {
		try (
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteStream)
		) {
			gzipOutputStream.write(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
			// Writes the gzip trailer before the bytes are read; without it toByteArray would
			// return an incomplete stream.
			gzipOutputStream.finish();
			return PREFIX + Base64.getEncoder().encodeToString(byteStream.toByteArray());
		} catch (IOException exception) {
			// The streams are in-memory, so an IOException here is rethrown unchecked instead of
			// being declared.
			throw new IllegalStateException("Impossible d'encoder le payload motd++", exception);
		}
	}
}
