/*
 * Gives the tests shared ways to observe the host. They can capture the formatted log messages
 * produced while an action runs, build animated GIF bytes in memory through ImageIO, and create a
 * client in a temporary game folder that reads scripted actions and prints to a buffer. They can
 * also record what one frame of a screen draws and poll a condition with a bounded wait. The only
 * global state these helpers change is the FabricLoader game directory and the root logger's
 * appender list, and logged undoes its change once the action ends.
 */
package fr.zalvilio.helloworld;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

/** What the tests share: the host's log, a GIF maker, a stand-in client and waiting. */
public final class HostFixtures {
    private HostFixtures() {
    }

    /**
     * Like Runnable, but may throw checked exceptions, so tests can pass lambdas that write files
     * or sleep.
     */
    public interface Action {
        void run() throws Exception;
    }

    /** The messages that reach the log's appenders while the action runs. */
    public static List<String> logged(Action action) throws Exception {
        // Copy-on-write because the appender can be called from whatever thread logs while the
        // test thread reads the list.
        List<String> messages = new CopyOnWriteArrayList<>();
        // Has no filter or layout and ignores its own exceptions. Only the formatted text is kept,
        // so assertions compare against the final message with its parameters filled in.
        AbstractAppender appender = new AbstractAppender("test-capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                messages.add(event.getMessage().getFormattedMessage());
            }
        };
        // Log4j only passes events to appenders that have been started.
        appender.start();
        // Attached to the root logger of the current context, so messages from loggers that
        // forward to the root are captured.
        LoggerConfig root = ((LoggerContext) LogManager.getContext(false)).getConfiguration().getRootLogger();
        root.addAppender(appender, null, null);
        try {
            action.run();
        } finally {
            // Removal happens in finally so that a failing action cannot leave the appender
            // collecting messages for later tests.
            root.removeAppender(appender.getName());
        }
        return messages;
    }

    /** An animated GIF, one plain frame a colour, each shown for the delay in hundredths of a second. */
    public static byte[] gif(int width, int height, int delayHundredths, int... colors) throws IOException {
        // Each colour becomes a full-canvas frame at 0,0. For example, gif(32, 16, 50, a, b) gives
        // two 32x16 frames of half a second each, with disposal "none".
        return gif(delayHundredths, "none", java.util.Arrays.stream(colors).mapToObj(color -> new int[] {0, 0, width, height, color}).toArray(int[][]::new));
    }

    /** An animated GIF of plain frames {left, top, width, height, colour}, all with the same disposal. */
    public static byte[] gif(int delayHundredths, String disposal, int[]... frames) throws IOException {
        // Takes the first GIF writer that ImageIO offers; next() throws if there is none.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream output = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(output);
            // A write sequence lets a single writer put several frames into the same GIF.
            writer.prepareWriteSequence(null);
            for (int[] frame : frames) {
                // The frame layout is {left, top, width, height, colour}. The image is only width
                // by height, and the descriptor below places it on the canvas.
                BufferedImage image = new BufferedImage(frame[2], frame[3], BufferedImage.TYPE_INT_RGB);
                int[] pixels = new int[frame[2] * frame[3]];
                java.util.Arrays.fill(pixels, frame[4]);
                image.setRGB(0, 0, frame[2], frame[3], pixels, 0, frame[2]);
                // Starts from the writer's default metadata and edits its native tree, because
                // delay, disposal and position are attributes of the GraphicControlExtension and
                // ImageDescriptor nodes.
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                control.setAttribute("delayTime", Integer.toString(delayHundredths));
                control.setAttribute("disposalMethod", disposal);
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                descriptor.setAttribute("imageLeftPosition", Integer.toString(frame[0]));
                descriptor.setAttribute("imageTopPosition", Integer.toString(frame[1]));
                // Writes the edited tree back; without this step the default attributes would be
                // written.
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        // Read only after endWriteSequence and the closing of the stream, so all buffered output
        // has reached the byte array.
        return bytes.toByteArray();
    }

    /** A stand-in client in the game folder, taking the actions as its input. */
    public static Minecraft client(Path gameDir, boolean demo, String actions, ByteArrayOutputStream output) {
        // Set first so that anything resolving the game directory through FabricLoader lands in
        // the test folder.
        FabricLoader.getInstance().setGameDir(gameDir);
        // The window is 854x480. Actions come from a reader over the string, separated by newlines
        // in the tests, and printed output goes to the buffer as UTF-8 with auto-flush.
        return new Minecraft(gameDir, 854, 480, demo, new BufferedReader(new StringReader(actions)),
                new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** What the screen draws in one frame. */
    public static List<String> draw(Minecraft minecraft, Screen screen) {
        // Same 854x480 size as the client window, so positions in the recorded lines match the
        // screen layout.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.getTextureManager(), 854, 480);
        // Mouse at 0,0 and partial tick 0, so the result depends only on screen state and time.
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.drawn();
    }

    /**
     * Checks up to 100 times, 50 ms apart (about five seconds), and returns the final value
     * instead of throwing, so the caller decides whether a timeout fails.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
