// Stand-in for Minecraft's Window: a real GLFW window on GLFW's null platform, with no client API,
// so no display is needed.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.system.MemoryUtil;

public final class Window implements AutoCloseable {
    private static boolean glfwReady;
    private final long handle;
    private final int width;
    private final int height;

    public Window(int width, int height, String title) {
        if (!glfwReady) {
            GLFWErrorCallback.createPrint(System.err).set();
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
            if (!GLFW.glfwInit()) {
                throw new IllegalStateException("GLFW could not start");
            }
            glfwReady = true;
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        this.handle = GLFW.glfwCreateWindow(width, height, title, MemoryUtil.NULL, MemoryUtil.NULL);
        this.width = width;
        this.height = height;
    }

    public long handle() {
        return handle;
    }

    public void setTitle(String title) {
        GLFW.glfwSetWindowTitle(handle, title);
    }

    /**
     * Returns the raw window width; Minecraft's Window divides the framebuffer size by the GUI
     * scale.
     */
    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }

    @Override
    public void close() {
        GLFW.glfwDestroyWindow(handle);
    }
}
