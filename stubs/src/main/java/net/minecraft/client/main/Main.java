// Stand-in for Minecraft's client main: --gameDir, --width, --height and --demo, then the game loop
// on standard input and output.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        List<String> arguments = List.of(args);
        new Minecraft(Path.of(option(arguments, "--gameDir", ".")), Integer.parseInt(option(arguments, "--width", "854")),
                Integer.parseInt(option(arguments, "--height", "480")), arguments.contains("--demo"),
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out).run();
    }

    /**
     * An option that is absent or has no value after it gives the default here, where Minecraft's
     * option parser reports the missing value as an error.
     */
    private static String option(List<String> arguments, String name, String defaultValue) {
        int index = arguments.indexOf(name);
        return index >= 0 && index + 1 < arguments.size() ? arguments.get(index + 1) : defaultValue;
    }
}
