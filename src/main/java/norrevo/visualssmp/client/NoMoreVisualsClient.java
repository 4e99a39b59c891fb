/*
 * Client start-up, run once: it loads the config, starts an update check and then hooks each
 * client feature into Fabric events. Server payloads hand their JSON to ClientNet, and join and
 * disconnect also notify ClientNet. Each frame the level-render hooks mark when the world is being
 * drawn. After the world they build the target masks, composite them onto the main target and then
 * apply full-screen post effects. On the title screen it changes the menu widgets and defers the
 * menu-choice and changelog screens to the end-of-tick handler, which also drives the per-tick
 * subsystems and the menu key.
 */
package norrevo.visualssmp.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.lwjgl.glfw.GLFW;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.net.ClientNet;
import norrevo.visualssmp.client.render.PostEffects;
import norrevo.visualssmp.client.render.ScreenOverlay;
import norrevo.visualssmp.client.render.TargetMask;
import norrevo.visualssmp.client.world.BlockFxRenderer;
import norrevo.visualssmp.client.world.SelectionTool;
import norrevo.visualssmp.client.world.SpyglassInfo;
import norrevo.visualssmp.client.world.SpyglassMarker3D;
import norrevo.visualssmp.client.world.TargetFx;
import norrevo.visualssmp.net.NmvPayload;

public class NoMoreVisualsClient implements ClientModInitializer {

    /** Клавиша по умолчанию — N (её переназначение есть в управлении Minecraft). */
    public static KeyMapping menuKey;
    /**
     * Set when the title screen initialises before any menu has been chosen. The end-of-tick
     * handler opens the choice screen, not the init callback, and only once a TitleScreen is
     * current with no overlay.
     */
    private static boolean choicePending;
    /**
     * Set during title init when a changelog is pending. It stays set through ticks where an
     * overlay or another screen is showing, and clears only when ChangelogScreen is actually
     * opened.
     */
    private static boolean changelogPending;

    @Override
    public void onInitializeClient() {
        // The config loads first, so fields such as ModConfig.newMenu hold their saved values
        // before any screen or tick callback registered below reads them.
        ModConfig.load();
        norrevo.visualssmp.client.update.ModUpdate.check();

        // Входящие события сервера.
        ClientPlayNetworking.registerGlobalReceiver(NmvPayload.TYPE,
                (payload, context) -> ClientNet.handle(payload.json()));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ClientNet.onJoin());
        // Disconnect cleanup goes through client.execute, so it runs on the client's main thread,
        // where the render and tick code also reads the client state.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(ClientNet::onDisconnect));

        // Layers are appended in this order, so each one draws over the one before it: overlay,
        // then selection, spyglass info and the possession HUD on top.
        HudElementRegistry.addLast(NoMoreVisuals.id("overlay"), ScreenOverlay::extract);
        HudElementRegistry.addLast(NoMoreVisuals.id("selection"), ScreenOverlay::extractSelection);
        HudElementRegistry.addLast(NoMoreVisuals.id("spyglass"), SpyglassInfo::extract);
        HudElementRegistry.addLast(NoMoreVisuals.id("possessed"), norrevo.visualssmp.client.possess.Possession::hud);
        BlockFxRenderer.register();
        // Маски целей поверх сцены.
        LevelRenderEvents.START_MAIN.register((LevelRenderEvents.StartMain) context -> TargetMask.levelRendering = true);
        // The order of steps matters here. levelRendering is cleared first, then masks are
        // collected for this frame, drawn and composited onto the main target. Post effects run
        // last, so they process the world and the masks together.
        LevelRenderEvents.END_MAIN.register((LevelRenderEvents.EndMain) context -> {
		TargetMask.levelRendering = false;
		// The fraction of the current tick that has passed, so the target masks are placed between
		// the last two tick positions rather than jumping once per tick.
		float dt = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
		TargetFx.collectMasks(dt);
		TargetMask.drawMasks();
		// The game renderer's resource pool is stored on TargetMask before compositing, and the
		// same pool is passed to PostEffects next.
		TargetMask.allocator = Minecraft.getInstance().gameRenderer.resourcePool();
		TargetMask.composite(Minecraft.getInstance().gameRenderer.mainRenderTarget(), TargetMask.allocator);
		// Пост-эффекты на весь экран — после мира и масок.
		PostEffects.process(Minecraft.getInstance().gameRenderer.mainRenderTarget(), TargetMask.allocator);
	});
        // Перезагрузка ресурсов сбрасывает кэши текстур и сломанных пост-цепочек.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloader(NoMoreVisuals.id("reload"),
                (ResourceManagerReloadListener) manager -> {
                    PostEffects.onResourcesReloaded();
                    TargetMask.onResourcesReloaded();
                    norrevo.visualssmp.client.effect.EffectManager.clearTextureCache();
                    norrevo.visualssmp.client.world.FxTextures.reset();
                    norrevo.visualssmp.client.render.ImageCache.clearFrames();
                });
        SpyglassMarker3D.register();
        SelectionTool.register();
        // These four start-of-tick handlers run in the order they are registered, and all of them
        // run before the end-of-tick handler further below.
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick) SelectionTool::startTick);
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick) norrevo.visualssmp.client.possess.Possession::startTick);
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick) norrevo.visualssmp.client.world.SkyEditor::startTick);
		ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick) SpyglassInfo::startTick);
        norrevo.visualssmp.client.jei.ServerItemTabs.register();

        // Обновления на главном меню.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Only the title screen gets the update notice and the menu changes; any other screen
            // returns here untouched.
            if (!(screen instanceof TitleScreen)) {
                return;
            }
            // Drawn after the screen on every frame. If newer() is null, nothing appears. The text
            // is centred: with a screen width of 480 and a text width of 120, x = 240 - 60 = 180,
            // and it sits 22 pixels above the bottom edge.
            ScreenEvents.afterExtract(screen).register((s, g, mx, my, d) -> {
                String newer = norrevo.visualssmp.client.update.ModUpdate.newer();
                if (newer != null) {
                    String text = "Есть новая версия: " + newer;
                    net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
                    g.text(font, text, s.width / 2 - font.width(text) / 2, s.height - 22, 0xFFFF8A1E, true);
                }
            });
            // With no menu chosen yet, the Realms replacement, the Discord button and the radio
            // layout are all skipped on this screen.
            if (ModConfig.newMenu == null) {
                choicePending = true;    // при первом запуске спросим, какое меню выбрать
                return;
            }
            java.util.List<net.minecraft.client.gui.components.AbstractWidget> widgets =
                    net.fabricmc.fabric.api.client.screen.v1.Screens.getWidgets(screen);
            norrevo.visualssmp.client.gui.menu.RadioMenu.replaceRealms(screen, widgets);
            // Кнопка Discord справа от «Сетевой игры».
            net.minecraft.client.gui.components.AbstractWidget multiplayer =
                    norrevo.visualssmp.client.gui.menu.RadioMenu.multiplayer(widgets);
            // The Discord button is added only if the multiplayer button was found, 4 pixels to
            // the right of it and at the same y.
            if (multiplayer != null) {
                widgets.add(new norrevo.visualssmp.client.gui.menu.DiscordButton(
                        multiplayer.getX() + multiplayer.getWidth() + 4, multiplayer.getY()));
            }
            if (norrevo.visualssmp.client.gui.menu.RadioMenu.active()) {
                norrevo.visualssmp.client.gui.menu.RadioMenu.layout(screen, widgets, null);
            }
            if (norrevo.visualssmp.client.gui.ChangelogScreen.pending()) {
                // Не поверх стартового окна выбора меню: покажем следующим тиком, когда выбор закрыт.
                changelogPending = true;
            }
        });

        KeyMapping.Category category = KeyMapping.Category.register(NoMoreVisuals.id("main"));
        menuKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.no-more-visuals.menu", GLFW.GLFW_KEY_N, category));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The menu choice takes priority over the changelog: the changelog branch cannot run
            // while choicePending is set, and choicePending clears only when a TitleScreen is
            // current and no overlay is shown.
            if (choicePending && client.gui.overlay() == null
                    && client.gui.screen() instanceof TitleScreen title) {
                choicePending = false;
                // Checked again because a menu may have been chosen between the flag being set and
                // this tick.
                if (ModConfig.newMenu == null) {
                    client.gui.setScreen(new norrevo.visualssmp.client.gui.menu.MenuChoiceScreen(title));
                }
            } else if (changelogPending && client.gui.overlay() == null) {
                // ждём, пока оверлей уйдёт и открыто главное меню
                if (client.gui.screen() instanceof TitleScreen title) {
                    changelogPending = false;
                    client.gui.setScreen(new norrevo.visualssmp.client.gui.ChangelogScreen(title));
                }
            }
            // The effect, world, scanner, aura, target, texture and network subsystems are called
            // on every tick with no guard here, after any screen switch above.
            norrevo.visualssmp.client.effect.EffectManager.tick();
			norrevo.visualssmp.client.world.WorldState.tick();
			norrevo.visualssmp.client.world.BlockScanner.tick();
			norrevo.visualssmp.client.world.BlockAura.tick();
			norrevo.visualssmp.client.world.TargetFx.tick();
			norrevo.visualssmp.client.world.FxTextures.tick();
            ClientNet.tick();
            // consumeClick returns each queued press once, so several presses within one tick are
            // each handled in turn.
            while (menuKey.consumeClick()) {
                // N with the 1 key held and no screen open toggles the sky editor, and only for
                // admins. Otherwise, while the editor is active, N leaves it unless endPathMode()
                // returns true. In every other case N asks for the menu.
                if (client.gui.screen() == null
                        && InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_1)) {
                    // N + 1: редактор неба — работает только если сервер разрешил
                    if (ClientState.admin) {
                        norrevo.visualssmp.client.world.SkyEditor.toggle();
                    }
                } else if (norrevo.visualssmp.client.world.SkyEditor.active()) {
                    if (!norrevo.visualssmp.client.world.SkyEditor.endPathMode()) {
                        norrevo.visualssmp.client.world.SkyEditor.stop();    // выход из редактора
                    }
                } else {
                    openMenu(client);
                }
            }
        });

        // If the image folder cannot be created, this is only logged, and start-up still finishes.
        try {
            java.nio.file.Files.createDirectories(norrevo.visualssmp.client.render.ImageCache.folder());
        } catch (Exception e) {
            NoMoreVisuals.LOGGER.warn("Не создать папку картинок: {}", e.toString());
        }
    }

    /**
     * Does nothing without a player. Without a connected session it shows an overlay message
     * instead of sending anything. Otherwise it only sends a request_menu message, and nothing is
     * opened locally.
     */
    public static void openMenu(Minecraft client) {
        if (client.player == null) {
            return;
        }
        if (!ClientState.connected) {
            client.player.sendOverlayMessage(
                    Component.literal("§7На этом сервере нет плагина NoMoreVisuals"));
            return;
        }
        ClientNet.send(ClientNet.message("request_menu"));
    }
}
