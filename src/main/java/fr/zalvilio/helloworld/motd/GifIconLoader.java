/*
 * Turns a GIF, read from a file or from a byte array, into a list of 64x64 PNG frames with
 * durations in game ticks. Both public load overloads open a stream and pass it to the private
 * loader. That loader draws each frame onto a full-size canvas, applies the frame's disposal rule,
 * scales the canvas to icon size and encodes it as PNG. I/O failures are logged and give an empty
 * list, or null from readGifBytes, instead of an exception.
 */
package fr.zalvilio.helloworld.motd;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.slf4j.Logger;
import org.w3c.dom.NodeList;

public final class GifIconLoader {
	private static final int ICON_SIZE = 64;

	private GifIconLoader() {
	}

	/**
	 * Returns null for a missing path or one that is not a regular file, and on read failure.
	 */
	public static byte[] readGifBytes(Path gifPath, Logger logger) {
		if (!Files.isRegularFile(gifPath)) {
			return null;
		}

		try {
			return Files.readAllBytes(gifPath);
		} catch (IOException exception) {
			logger.error("motd++: echec de lecture du GIF {}", gifPath, exception);
			return null;
		}
	}

	public static List<GifFrameData> load(Path gifPath, Logger logger) {
		if (!Files.isRegularFile(gifPath)) {
			return List.of();
		}

		try (InputStream inputStream = Files.newInputStream(gifPath)) {
			return load(inputStream, gifPath.getFileName().toString(), logger);
		} catch (IOException exception) {
			logger.error("motd++: echec du chargement de {}", gifPath, exception);
			return List.of();
		}
	}

	public static List<GifFrameData> load(byte[] gifBytes, Logger logger) {
		if (gifBytes == null || gifBytes.length == 0) {
			return List.of();
		}

		try (InputStream inputStream = new ByteArrayInputStream(gifBytes)) {
			return load(inputStream, "payload GIF", logger);
		} catch (IOException exception) {
			logger.error("motd++: echec du chargement du GIF embarque", exception);
			return List.of();
		}
	}

	private static List<GifFrameData> load(InputStream inputStream, String sourceName, Logger logger) throws IOException {
		try (ImageInputStream imageInputStream = ImageIO.createImageInputStream(inputStream)) {
			if (imageInputStream == null) {
				logger.warn("motd++: impossible de lire {}", sourceName);
				return List.of();
			}

			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
			if (!readers.hasNext()) {
				logger.warn("motd++: aucun reader GIF disponible pour {}", sourceName);
				return List.of();
			}

			ImageReader reader = readers.next();

			try {
				// Seeking is left enabled so frames can be read by index and getNumImages(true)
				// can scan the whole stream to count them.
				reader.setInput(imageInputStream, false, false);

				int frameCount = reader.getNumImages(true);
				List<GifFrameData> frames = new ArrayList<>(frameCount);
				// A frame may hold only the area that changed, so each is drawn at its place on a
				// canvas the size of the whole GIF, which is cleared or restored as the frame asks.
				BufferedImage canvas = null;

				for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
					BufferedImage rawFrame = reader.read(frameIndex);
					IIOMetadata frameMetadata = reader.getImageMetadata(frameIndex);
					int left = readMetadataInt(frameMetadata, "ImageDescriptor", "imageLeftPosition", 0);
					int top = readMetadataInt(frameMetadata, "ImageDescriptor", "imageTopPosition", 0);
					// Sized on the first frame from the logical screen size and enlarged if the
					// frame reaches past it; missing metadata yields 0, so the frame's size wins.
					// With a 100x80 screen and a 100-wide frame at left 10, the canvas is 110x80.
					if (canvas == null) {
						int width = readMetadataInt(reader.getStreamMetadata(), "LogicalScreenDescriptor", "logicalScreenWidth", 0);
						int height = readMetadataInt(reader.getStreamMetadata(), "LogicalScreenDescriptor", "logicalScreenHeight", 0);
						canvas = new BufferedImage(Math.max(width, left + rawFrame.getWidth()), Math.max(height, top + rawFrame.getHeight()), BufferedImage.TYPE_INT_ARGB);
					}
					String disposal = readMetadataAttribute(frameMetadata, "GraphicControlExtension", "disposalMethod");
					// For restoreToPrevious, the canvas is copied before this frame is drawn so it
					// can be rolled back after the frame is captured.
					BufferedImage previous = "restoreToPrevious".equals(disposal) ? new BufferedImage(canvas.getColorModel(), canvas.copyData(null), false, null) : null;
					Graphics2D graphics = canvas.createGraphics();
					graphics.drawImage(rawFrame, left, top, null);
					// Captured after drawing and before disposal, so each emitted frame shows the
					// full composite.
					BufferedImage normalizedFrame = scaleToIcon(canvas);
					int durationTicks = readFrameDurationTicks(frameMetadata);
					frames.add(new GifFrameData(writePng(normalizedFrame), durationTicks));
					// restoreToBackgroundColor clears only this frame's rectangle to transparent
					// before the next frame is drawn.
					if ("restoreToBackgroundColor".equals(disposal)) {
						graphics.setComposite(AlphaComposite.Clear);
						graphics.fillRect(left, top, rawFrame.getWidth(), rawFrame.getHeight());
					} else if (previous != null) {
						// The snapshot becomes the canvas; the old Graphics still targets the
						// discarded image and is only disposed.
						canvas = previous;
					}
					graphics.dispose();
				}

				logger.info("motd++: {} frame(s) GIF chargee(s) depuis {}", frames.size(), sourceName);
				return frames;
			} finally {
				reader.dispose();
			}
		}
	}

	/**
	 * Returns the source itself when it is already 64x64 ARGB; otherwise it stretches the image to
	 * 64x64 with bilinear filtering, ignoring the aspect ratio.
	 */
	private static BufferedImage scaleToIcon(BufferedImage source) {
		if (source.getWidth() == ICON_SIZE && source.getHeight() == ICON_SIZE && source.getType() == BufferedImage.TYPE_INT_ARGB) {
			return source;
		}

		BufferedImage target = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = target.createGraphics();

		try {
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			graphics.drawImage(source, 0, 0, ICON_SIZE, ICON_SIZE, null);
		} finally {
			graphics.dispose();
		}

		return target;
	}

	/**
	 * Falls back to one tick when the metadata, its native format, the GraphicControlExtension
	 * node or a numeric delay is missing.
	 */
	private static int readFrameDurationTicks(IIOMetadata metadata) {
		if (metadata == null) {
			return 1;
		}

		String nativeFormat = metadata.getNativeMetadataFormatName();
		if (nativeFormat == null) {
			return 1;
		}

		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(nativeFormat);
		NodeList graphicControls = root.getElementsByTagName("GraphicControlExtension");
		if (graphicControls.getLength() == 0) {
			return 1;
		}

		IIOMetadataNode graphicControl = (IIOMetadataNode) graphicControls.item(0);
		String delayTime = graphicControl.getAttribute("delayTime");

		try {
			// GIF delays are in hundredths of a second; one game tick is five hundredths.
			int hundredths = Integer.parseInt(delayTime);
			// With a delay of 10 the result is 2 ticks, 13 gives 2.6 and rounds to 3, and 0 is
			// clamped to 1.
			return Math.max(1, Math.round(hundredths / 5.0f));
		} catch (NumberFormatException ignored) {
			return 1;
		}
	}

	/**
	 * Yields an empty string when the metadata has no native format or no node with that name
	 * exists.
	 */
	private static String readMetadataAttribute(IIOMetadata metadata, String nodeName, String attribute) {
		if (metadata == null || metadata.getNativeMetadataFormatName() == null) {
			return "";
		}

		NodeList nodes = ((IIOMetadataNode) metadata.getAsTree(metadata.getNativeMetadataFormatName())).getElementsByTagName(nodeName);
		return nodes.getLength() == 0 ? "" : ((IIOMetadataNode) nodes.item(0)).getAttribute(attribute);
	}

	/**
	 * Empty or non-numeric text gives the fallback.
	 */
	private static int readMetadataInt(IIOMetadata metadata, String nodeName, String attribute, int fallback) {
		try {
			return Integer.parseInt(readMetadataAttribute(metadata, nodeName, attribute));
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	private static byte[] writePng(BufferedImage image) throws IOException {
		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
			// ImageIO.write returns false when no PNG writer exists; that case becomes an
			// IOException so callers treat it like other I/O failures.
			if (!ImageIO.write(image, "PNG", outputStream)) {
				throw new IOException("Aucun writer PNG disponible");
			}
			return outputStream.toByteArray();
		}
	}
}
