/*
 * Sets the game window's title and icons from one bundled PNG. apply first tries the desktop
 * taskbar or Dock icon through AWT. On macOS it also tries the Apple application API on the AWT
 * event thread, but only when that package is exported to this module. It then sets the title and,
 * on other systems, decodes the PNG into off-heap RGBA buffers and hands them to GLFW. Those
 * buffers are allocated per icon and freed in a finally block after glfwSetWindowIcon.
 */
package fr.zalvilio.helloworld.client.title;

import com.mojang.blaze3d.platform.Window;

import fr.zalvilio.helloworld.HelloWorldMod;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Taskbar;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public final class CustomTitleIconClient {
	private static final String WINDOW_TITLE = "sanctuary";
	private static final String APPLICATION_ICON_RESOURCE = "/assets/helloworld/icon.png";
	/**
	 * Computed once at class load; a missing os.name property becomes an empty string, which
	 * counts as not macOS.
	 */
	private static final boolean IS_MAC_OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
	/**
	 * Each entry fills the GLFWImage slot at the same index.
	 */
	private static final String[] WINDOW_ICON_RESOURCES = new String[] {
		APPLICATION_ICON_RESOURCE
	};

	private CustomTitleIconClient() {
	}

	public static String windowTitle() {
		return WINDOW_TITLE;
	}

	/**
	 * The title is set even when icon loading fails; on macOS the method returns before any GLFW
	 * icon call.
	 */
	public static void apply(Window window) {
		applyApplicationIcon();
		window.setTitle(WINDOW_TITLE);

		if (IS_MAC_OS) {
			HelloWorldMod.LOGGER.info("Skipping GLFW window icon on macOS because Cocoa windows do not support it.");
			return;
		}

		// Kept outside the try so the finally block can free every pixel buffer allocated so far,
		// including when a later loadIcon throws.
		List<ByteBuffer> pixelBuffers = new ArrayList<>(WINDOW_ICON_RESOURCES.length);

		try (MemoryStack stack = MemoryStack.stackPush()) {
			// The GLFWImage structs live on the thread's memory stack and are released when the
			// try block pops it, so they must not escape this block.
			GLFWImage.Buffer iconBuffer = GLFWImage.malloc(WINDOW_ICON_RESOURCES.length, stack);

			for (int i = 0; i < WINDOW_ICON_RESOURCES.length; i++) {
				IconData iconData = loadIcon(WINDOW_ICON_RESOURCES[i]);
				pixelBuffers.add(iconData.pixels());

				// Moves the struct cursor so the following setters fill slot i.
				iconBuffer.position(i);
				iconBuffer.width(iconData.width());
				iconBuffer.height(iconData.height());
				iconBuffer.pixels(iconData.pixels());
			}

			// Rewinds to the first slot so GLFW receives all icons rather than only what follows
			// the last written slot.
			iconBuffer.position(0);
			GLFW.glfwSetWindowIcon(window.handle(), iconBuffer);
			HelloWorldMod.LOGGER.info("Applied sanctuary window title and icon.");
		} catch (IOException exception) {
			HelloWorldMod.LOGGER.error("Failed to load the sanctuary window icon.", exception);
		} finally {
			// GLFW copies the pixel data, so the native buffers can be released here.
			pixelBuffers.forEach(MemoryUtil::memFree);
		}
	}

	private static void applyApplicationIcon() {
		try {
			BufferedImage iconImage = loadBufferedImage(APPLICATION_ICON_RESOURCE);
			applyTaskbarIcon(iconImage);

			// invokeLater runs the reflective Dock call on the AWT event thread; the taskbar call
			// above runs on the calling thread.
			if (canUseAppleDockApi()) {
				EventQueue.invokeLater(() -> applyAppleDockIcon(iconImage));
			}
		} catch (IOException exception) {
			HelloWorldMod.LOGGER.warn("Unable to load the sanctuary application icon.", exception);
		}
	}

	private static boolean canUseAppleDockApi() {
		if (!IS_MAC_OS) {
			return false;
		}

		// Looks for java.desktop in the boot layer and checks that it exports com.apple.eawt to
		// this class's module; if the module is absent the answer is false.
		return ModuleLayer.boot().findModule("java.desktop")
			.map(module -> module.isExported("com.apple.eawt", CustomTitleIconClient.class.getModule()))
			.orElse(false);
	}

	/**
	 * Returns quietly when the taskbar or its icon feature is unsupported; runtime exceptions are
	 * logged, not rethrown, so icon trouble never stops apply.
	 */
	private static void applyTaskbarIcon(BufferedImage iconImage) {
		try {
			if (!Taskbar.isTaskbarSupported()) {
				return;
			}

			Taskbar taskbar = Taskbar.getTaskbar();

			if (!taskbar.isSupported(Taskbar.Feature.ICON_IMAGE)) {
				return;
			}

			taskbar.setIconImage(iconImage);
			HelloWorldMod.LOGGER.info("Applied sanctuary taskbar or Dock icon.");
		} catch (RuntimeException exception) {
			HelloWorldMod.LOGGER.warn("Unable to apply the taskbar or Dock icon.", exception);
		}
	}

	/**
	 * Reflection avoids a compile-time dependency on the platform class; a missing class, method
	 * or access failure is only logged.
	 */
	private static void applyAppleDockIcon(BufferedImage iconImage) {
		try {
			Class<?> applicationClass = Class.forName("com.apple.eawt.Application");
			Object application = applicationClass.getMethod("getApplication").invoke(null);
			applicationClass.getMethod("setDockIconImage", Image.class).invoke(application, iconImage);
			HelloWorldMod.LOGGER.info("Applied sanctuary Dock icon through com.apple.eawt.Application.");
		} catch (ReflectiveOperationException | RuntimeException exception) {
			HelloWorldMod.LOGGER.warn("Unable to apply the Dock icon through com.apple.eawt.Application.", exception);
		}
	}

	private static IconData loadIcon(String resourcePath) throws IOException {
		return toIconData(loadBufferedImage(resourcePath));
	}

	/**
	 * The path is resolved from the classpath root; a missing resource and undecodable data both
	 * become IOException, so callers handle one exception type.
	 */
	private static BufferedImage loadBufferedImage(String resourcePath) throws IOException {
		try (InputStream inputStream = CustomTitleIconClient.class.getResourceAsStream(resourcePath)) {
			if (inputStream == null) {
				throw new IOException("Missing icon resource: " + resourcePath);
			}

			BufferedImage image = ImageIO.read(inputStream);

			if (image == null) {
				throw new IOException("Unable to decode image: " + resourcePath);
			}

			return image;
		}
	}

	/**
	 * The returned buffer is off-heap and owned by the caller, who must release it with
	 * MemoryUtil.memFree; a 32x32 image gives 1024 pixels and 4096 bytes.
	 */
	private static IconData toIconData(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		ByteBuffer pixelBuffer = MemoryUtil.memAlloc(width * height * 4);

		image.getRGB(0, 0, width, height, pixels, 0, width);

		// Convert ARGB ints to the RGBA byte order expected by GLFW.
		for (int pixel : pixels) {
			pixelBuffer.put((byte) ((pixel >> 16) & 0xFF));
			pixelBuffer.put((byte) ((pixel >> 8) & 0xFF));
			pixelBuffer.put((byte) (pixel & 0xFF));
			pixelBuffer.put((byte) ((pixel >> 24) & 0xFF));
		}

		// Sets the limit to the bytes written and the position to 0, so the buffer is read from
		// its first byte.
		pixelBuffer.flip();
		return new IconData(width, height, pixelBuffer);
	}

	private record IconData(int width, int height, ByteBuffer pixels) {
	}
}
