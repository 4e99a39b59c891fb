// Stand-in for Minecraft: the client's game singleton.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    // the entity the camera follows; the host sets it
    public Entity cameraEntity;
    public Gui gui = new Gui();
    public Options options = new Options();
    public Font font = new Font();
    public GameRenderer gameRenderer = new GameRenderer();
    public MouseHandler mouseHandler = new MouseHandler();
    public LevelExtractor levelExtractor = new LevelExtractor();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final ShaderManager shaderManager = new ShaderManager();
    private final AtlasManager atlasManager = new AtlasManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public static boolean hasShiftDown() {
        return InputConstants.HELD.contains(GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.HELD.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasControlDown() {
        return InputConstants.HELD.contains(GLFW.GLFW_KEY_LEFT_CONTROL)
                || InputConstants.HELD.contains(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
    }

    /**
     * Runs the task at once on the calling thread, while Minecraft queues it when called from
     * another thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }
}
