// Host example: stands in for the Fabric loader and the game; loads the mod and plays the game, the player and the server from lines of input.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.vertex.PoseStack;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public final class Host {
    private static final StreamCodec<ByteBuf, String> WIRE = ByteBufCodecs.stringUtf8(1048576);
    private static JsonObject entrypoints;
    private static Identifier channel;
    private static Screen shown;

    private Host() {
    }

    /** Arguments: [session file] ; the game folder is the system property fabric.gameDir (default run/). */
    public static void main(String[] args) throws Exception {
        System.setProperty("fabric.gameDir", System.getProperty("fabric.gameDir", "run"));
        // The update check asks a local releases service over -Dhost.releases=FOLDER (default: the game
        // folder's releases/), unless nmv.updateApi is given.
        if (System.getProperty("nmv.updateApi") == null) {
            Path releases = Path.of(System.getProperty("host.releases", System.getProperty("fabric.gameDir") + "/releases"));
            Files.createDirectories(releases);
            System.setProperty("nmv.updateApi", Releases.start(releases, 0));
        }
        JsonObject mod;
        try (Reader in = new InputStreamReader(Host.class.getClassLoader().getResourceAsStream("fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }
        entrypoints = mod.getAsJsonObject("entrypoints");
        channel = Identifier.fromNamespaceAndPath(mod.get("id").getAsString(), "main");
        // the game registers the sound events named in the mod's sounds.json
        try (var in = Host.class.getClassLoader().getResourceAsStream("assets/" + channel.getNamespace() + "/sounds.json")) {
            if (in != null) {
                for (String name : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().keySet()) {
                    Minecraft.getInstance().getSoundManager().sounds.add(Identifier.fromNamespaceAndPath(channel.getNamespace(), name));
                }
            }
        }
        for (Object main : create("main")) {
            ((ModInitializer) main).onInitialize();
        }
        for (Object client : create("client")) {
            ((ClientModInitializer) client).onInitializeClient();
        }
        // Outgoing payloads are encoded with the registered serverbound codec, then decoded as one
        // UTF-8 string and printed; unlike the real client, nothing is sent to a server.
        ClientPlayNetworking.sender = payload -> {
            ByteBuf buf = Unpooled.buffer();
            PayloadTypeRegistry.serverboundPlay().<CustomPacketPayload>codec(payload.type().id()).encode(buf, payload);
            System.out.println("-> " + WIRE.decode(buf));
        };
        Minecraft mc = Minecraft.getInstance();
        mc.setScreenAndShow(new TitleScreen());
        report(mc);
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    run(mc, line);
                } catch (Exception e) {
                    System.out.println("[error] " + e);
                }
                report(mc);
            }
        }
        System.exit(0);
    }

    /**
     * Only plain class-name strings are handled, each built through its no-argument constructor,
     * whereas the Fabric loader also accepts entries with an adapter and Class::member references.
     */
    private static List<Object> create(String name) throws Exception {
        List<Object> out = new ArrayList<>();
        if (entrypoints.has(name)) {
            for (JsonElement type : entrypoints.getAsJsonArray(name)) {
                out.add(Class.forName(type.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return out;
    }

    private static void run(Minecraft mc, String line) throws Exception {
        // A line that opens with a brace acts as a packet from the server: it is written as a
        // UTF-8 string, decoded with the clientbound codec of the mod's main channel and passed
        // straight to that channel's receiver, with no connection involved.
        if (line.startsWith("{")) {
            ByteBuf buf = Unpooled.buffer();
            WIRE.encode(buf, line);
            CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().<CustomPacketPayload>codec(channel).decode(buf);
            ClientPlayNetworking.receiver(channel).receive(payload, () -> mc);
            return;
        }
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).strip();
        Screen screen = mc.gui.screen();
        switch (a[0]) {
            case "join" -> {
                mc.gui.setScreen(null);
                mc.level = new ClientLevel();
                mc.player = new LocalPlayer(mc.level, a.length > 1 ? a[1] : "Player");
                mc.player.setPos(0.5, 64, 0.5);
                mc.level.entities.add(mc.player);
                mc.cameraEntity = mc.player;
                ClientPlayNetworking.OPEN.add(channel);
                // The handler and sender are passed as null, where the game passes the live
                // connection objects, so a mod that reads them gets null here.
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, mc);
            }
            case "leave" -> {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, mc);
                ClientPlayNetworking.OPEN.clear();
                mc.level = null;
                mc.player = null;
                mc.cameraEntity = null;
                mc.hitResult = null;
                mc.setScreenAndShow(new TitleScreen());
            }
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    tick(mc);
                }
            }
            case "frame" -> frame(mc);
            case "key" -> key(mc, a[1].toLowerCase());
            case "down", "up" -> held(mc, a[1].toLowerCase(), a[0].equals("down"));
            case "screen" -> {
                System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getName()));
                if (screen != null) {
                    for (AbstractWidget w : screen.widgets()) {
                        System.out.println("  [widget] " + w.getMessage().getString());
                    }
                    // Screens that draw their own buttons: the labels they draw.
                    GuiGraphicsExtractor.DRAWN.clear();
                    GuiGraphicsExtractor.DRAWN_AT.clear();
                    screen.extractRenderState(new GuiGraphicsExtractor(), (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), 1f);
                    GuiGraphicsExtractor.DRAWN.forEach(t -> System.out.println("  [label] " + t));
                }
            }
            case "click" -> click(mc, rest);
            case "type" -> {
                for (char c : rest.toCharArray()) {
                    screen.charTyped(c);
                }
            }
            case "scroll" -> screen.mouseScrolled(mc.mouseHandler.xpos(), mc.mouseHandler.ypos(), 0, Double.parseDouble(a[1]));
            case "block" -> mc.level.setBlockAndUpdate(pos(a, 1), BuiltInRegistries.BLOCK.getValue(Identifier.parse(a[4])).defaultBlockState());
            case "entity" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(a[1]));
                Entity e = type == BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("minecraft:player"))
                        ? new AbstractClientPlayer(mc.level, a[2]) : new LivingEntity(type, mc.level);
                if (!(e instanceof Player)) {
                    e.setCustomName(Component.literal(a[2]));
                }
                e.setPos(Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]));
                if (a.length > 6) {
                    e.setUUID(java.util.UUID.fromString(a[6]));
                }
                mc.level.entities.add(e);
                System.out.println("[entity] " + e.getId() + " " + e.getUUID());
            }
            case "hold" -> hold(mc, a, line);
            case "aim" -> {
                BlockPos p = pos(a, 1);
                mc.hitResult = new BlockHitResult(new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5), p);
            }
            case "move" -> mc.player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "look" -> {
                mc.player.setYRot(Float.parseFloat(a[1]));
                mc.player.setXRot(Float.parseFloat(a[2]));
            }
            case "camera" -> mc.cameraEntity = a.length < 2 ? mc.player : mc.level.entities.stream()
                    .filter(e -> e.getDisplayName().getString().equals(a[1])).findFirst().orElse(mc.player);
            case "modmenu" -> modMenu(mc);
            case "tabs" -> {
                for (ResourceKey<?> tab : List.of(CreativeModeTabs.COMBAT, CreativeModeTabs.INGREDIENTS,
                        CreativeModeTabs.NATURAL_BLOCKS, CreativeModeTabs.SPAWN_EGGS)) {
                    List<ItemStack> stacks = new ArrayList<>();
                    CreativeModeTabEvents.modifyOutputEvent(tab).invoker().modifyOutput(new FabricCreativeModeTabOutput(stacks));
                    for (ItemStack s : stacks) {
                        System.out.println("[tab] " + tab + " " + BuiltInRegistries.ITEM.getKey(s.getItem()) + " " + s.getHoverName().getString());
                    }
                }
            }
            case "jei" -> Jei.run(create("jei_mod_plugin"));
            case "sleep" -> Thread.sleep(Long.parseLong(a[1]));
            default -> System.out.println("[error] unknown command " + a[0]);
        }
    }

    private static void tick(Minecraft mc) {
        if (mc.level != null) {
            // Game time moves on by one per tick when a level exists, but none of the game's other
            // per-tick work, such as world and entity updates, runs.
            mc.level.setGameTime(mc.level.getGameTime() + 1);
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(mc);
        if (mc.gui.screen() != null) {
            mc.gui.screen().tick();
        } else if (mc.player != null) {
            // the game's key handling: attack/use clicks left after the tick start hit the block under the crosshair
            while (mc.options.keyAttack.consumeClick()) {
                blockCallback(mc, "attack");
            }
            while (mc.options.keyUse.consumeClick()) {
                blockCallback(mc, "use");
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        mc.getSoundManager().tick();
    }

    /** One frame: the level render events, the HUD layers, the open screen; the text drawn and the HUD's paint are printed. */
    private static void frame(Minecraft mc) {
        GuiGraphicsExtractor.DRAWN.clear();
        GuiGraphicsExtractor.DRAWN_AT.clear();
        GuiGraphicsExtractor.PAINTED.clear();
        if (mc.level != null && mc.player != null) {
            // Of the render state only the camera position is set, and no blocks or entities are
            // drawn as the game would draw them.
            mc.gameRenderer.mainCamera().setup(mc.getCameraEntity(), mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
            LevelRenderState state = new LevelRenderState();
            state.cameraRenderState.pos = mc.player.getEyePosition();
            LevelRenderContext context = new LevelRenderContext(state, new PoseStack(), new SubmitNodeCollector());
            LevelRenderEvents.START_MAIN.invoker().startMain(context);
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
            LevelRenderEvents.END_MAIN.invoker().endMain(context);
            for (SubmitNodeCollector.Submit s : context.submitNodeCollector().submitted) {
                // the block under the middle of the geometry's vertices
                org.joml.Vector3f lo = new org.joml.Vector3f(Float.MAX_VALUE), hi = new org.joml.Vector3f(-Float.MAX_VALUE);
                s.vertices().forEach(v -> { lo.min(v); hi.max(v); });
                Vec3 c = state.cameraRenderState.pos.add((lo.x + hi.x) / 2, (lo.y + hi.y) / 2, (lo.z + hi.z) / 2);
                BlockPos p = BlockPos.containing(c.x, c.y, c.z);
                System.out.println("[geometry] " + s.renderType().name() + " " + s.renderType().texture()
                        + (s.vertices().isEmpty() ? "" : " at " + p.getX() + " " + p.getY() + " " + p.getZ())
                        + String.format(" #%08X", s.color()));
            }
            ShaderManager.REQUESTED.forEach(id -> System.out.println("[post chain] " + id));
            ShaderManager.REQUESTED.clear();
            RenderPass.DRAWS.forEach(d -> System.out.println("[pass] " + d));
            RenderPass.DRAWS.clear();
        }
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        if (mc.level != null) {
            // Only layers that mods registered run; the game's own HUD parts, such as the hotbar,
            // are not drawn.
            HudElementRegistry.elements().values().forEach(e -> e.extract(g, mc.getDeltaTracker()));
        }
        GuiGraphicsExtractor.PAINTED.forEach(p -> System.out.println("[paint] " + p)); // the HUD's alone
        Screen screen = mc.gui.screen();
        if (screen != null) {
            int mx = (int) mc.mouseHandler.xpos(), my = (int) mc.mouseHandler.ypos();
            screen.extractRenderState(g, mx, my, 1f);
            ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, g, mx, my, 1f);
        }
        for (String text : GuiGraphicsExtractor.DRAWN) {
            System.out.println("[text] " + text);
        }
    }

    /** A key press: to the open screen, else to the key mappings (handled on the tick that follows; attack/use
     *  clicks nobody took at the tick start then go to the block callbacks). */
    private static void key(Minecraft mc, String name) {
        if (mc.gui.screen() != null && !name.equals("attack") && !name.equals("use")) {
            mc.gui.screen().keyPressed(raw(name));
            return;
        }
        KeyMapping.click(bound(name));
        tick(mc);
    }

    private static void blockCallback(Minecraft mc, String name) {
        // Only block hits reach the callbacks; entity hits and clicks at air, which the game also
        // handles, do nothing here.
        if (mc.hitResult instanceof BlockHitResult hit) {
            // The attack callback gets a null direction, while the game passes the face of the
            // block that was hit.
            InteractionResult result = name.equals("attack")
                    ? AttackBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, hit.getBlockPos(), null)
                    : UseBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, hit);
            if (result != InteractionResult.PASS) {
                System.out.println("[" + name + "] taken by the mod");
            }
        }
    }

    private static InputConstants.Key bound(String name) {
        return switch (name) {
            case "attack" -> InputConstants.Type.MOUSE.getOrCreate(0);
            case "use" -> InputConstants.Type.MOUSE.getOrCreate(1);
            case "pick" -> InputConstants.Type.MOUSE.getOrCreate(2);
            default -> InputConstants.Type.KEYSYM.getOrCreate(raw(name));
        };
    }

    /** Holds or releases a key and the mappings bound to it; holding `use` also uses the main-hand item. */
    private static void held(Minecraft mc, String name, boolean down) {
        InputConstants.Key key = bound(name);
        if (key.type() == InputConstants.Type.KEYSYM) {
            if (down) {
                InputConstants.HELD.add(key.value());
            } else {
                InputConstants.HELD.remove(key.value());
            }
        }
        KeyMapping.set(key, down);
        if (name.equals("use") && mc.player != null) {
            if (down) {
                mc.player.startUsingItem(InteractionHand.MAIN_HAND);
            } else {
                mc.player.stopUsingItem();
            }
        }
    }

    /** Presses the widget with that label, else clicks at "X Y", else clicks the last text drawn with it. */
    private static void click(Minecraft mc, String label) {
        Screen screen = mc.gui.screen();
        double x = -1, y = -1;
        for (AbstractWidget w : screen.widgets()) {
            if (w.getMessage().getString().equals(label)) {
                x = w.getX() + w.getWidth() / 2.0;
                y = w.getY() + w.getHeight() / 2.0;
            }
        }
        if (x < 0 && label.matches("\\d+ \\d+")) {
            x = Integer.parseInt(label.split(" ")[0]);
            y = Integer.parseInt(label.split(" ")[1]);
        }
        if (x < 0) {
            for (int i = GuiGraphicsExtractor.DRAWN.size() - 1; i >= 0 && x < 0; i--) {
                if (GuiGraphicsExtractor.DRAWN.get(i).strip().equals(label)) {
                    x = GuiGraphicsExtractor.DRAWN_AT.get(i)[0] + 1;
                    y = GuiGraphicsExtractor.DRAWN_AT.get(i)[1] + 3;
                }
            }
        }
        if (x < 0) {
            System.out.println("[error] nothing labelled " + label + " (run frame first for drawn labels)");
            return;
        }
        mc.mouseHandler.x = x;
        mc.mouseHandler.y = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    /** hold HAND ITEM [{"enchantments":{"id":level},"custom_model_data":n,"lore":["…"],"name":"…"}] */
    private static void hold(Minecraft mc, String[] a, String line) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[2])));
        int brace = line.indexOf('{');
        if (brace > 0) {
            JsonObject c = JsonParser.parseString(line.substring(brace)).getAsJsonObject();
            if (c.has("enchantments")) {
                ItemEnchantments enchantments = new ItemEnchantments();
                for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("enchantments").entrySet()) {
                    enchantments.set(Identifier.parse(e.getKey()), e.getValue().getAsInt());
                }
                stack.set(DataComponents.ENCHANTMENTS, enchantments);
            }
            if (c.has("custom_model_data")) {
                stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(c.get("custom_model_data").getAsFloat()),
                        List.of(), List.of(), List.of()));
            }
            if (c.has("lore")) {
                List<Component> lines = new ArrayList<>();
                c.getAsJsonArray("lore").forEach(l -> lines.add(Component.literal(l.getAsString())));
                stack.set(DataComponents.LORE, new ItemLore(lines));
            }
            if (c.has("name")) {
                stack.set(DataComponents.CUSTOM_NAME, Component.literal(c.get("name").getAsString()));
            }
        }
        mc.player.setItemInHand(a[1].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, stack);
    }

    private static void modMenu(Minecraft mc) throws Exception {
        for (Object api : create("modmenu")) {
            // The parent is whatever screen is open, where Mod Menu opens the screen from its own
            // mod list and passes that list as the parent.
            mc.setScreenAndShow(((ModMenuApi) api).getModConfigScreenFactory().create(mc.gui.screen()));
        }
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    /** A GLFW key by name: a letter, a digit, or escape, enter, backspace, shift, control, space. */
    private static int raw(String name) {
        return switch (name.toLowerCase()) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "control" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            default -> Character.toUpperCase(name.charAt(0));
        };
    }

    /** Prints what the game shows after a command: screens opened, action bar, links, sounds. */
    private static void report(Minecraft mc) {
        Screen screen = mc.gui.screen();
        if (screen != shown) {
            shown = screen;
            System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getName()));
        }
        LocalPlayer.OVERLAY.forEach(t -> System.out.println("[action bar] " + t));
        LocalPlayer.OVERLAY.clear();
        Util.OPENED.forEach(t -> System.out.println("[link] " + t));
        Util.OPENED.clear();
        SoundManager.PLAYED.forEach(t -> System.out.println("[sound] " + t));
        SoundManager.PLAYED.clear();
    }
}
