// The stand-in game's launcher. It does Fabric Loader's part (reads fabric.mod.json from the class path, creates
// each "client" entrypoint and calls onInitializeClient) and Minecraft's part: a flat singleplayer world with an
// integrated server and the player in it, 20 ticks a second, key presses, END_CLIENT_TICK, sounds, and a frame
// (HUD, then the open screen) each tick. It reads the commands of launcher-commands.md from standard input.
// Mixins are not applied.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class Launcher {
    private static final int GUI_SCALE = 2;
    private static final int KEY_ESCAPE = 256;

    private final Path gameDir;
    private final long tickMillis;
    private final PrintStream out;
    private final Deque<Integer> pendingKeys = new ArrayDeque<>();
    private final class_9779 tickCounter = new class_9779();

    private class_310 client;
    private class_3218 serverWorld;
    private class_3222 serverPlayer;
    private BufferedImage frame;
    private int mouseX;
    private int mouseY;

    public Launcher(Path gameDir, long tickMillis, PrintStream out) {
        this.gameDir = gameDir;
        this.tickMillis = tickMillis;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("");
        long tickMillis = 50;
        for (int i = 0; i < args.length; i++) {
            if ("--gameDir".equals(args[i]) && i + 1 < args.length) {
                gameDir = Path.of(args[++i]);
            } else if ("--tickMillis".equals(args[i]) && i + 1 < args.length) {
                tickMillis = Long.parseLong(args[++i]);
            } else {
                System.err.println("Usage: Launcher [--gameDir DIR] [--tickMillis N]");
                System.exit(2);
            }
        }
        Launcher launcher = new Launcher(gameDir, tickMillis, System.out);
        launcher.start();
        launcher.run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.exit(0);
    }

    /** Creates the world, the integrated server and the client, then loads the mods. */
    public void start() throws IOException {
        FabricLoader.getInstance().setGameDir(gameDir);
        ClientTickEvents.END_CLIENT_TICK.clearListeners();
        HudRenderCallback.EVENT.clearListeners();
        KeyBindingHelper.getKeyBindings().clear();

        class_1937.Store store = new class_1937.Store();
        serverWorld = new class_3218(store);
        // The world is only these 64 by 64 columns, laid down once; unlike the game's generated
        // terrain, nothing more is ever generated beyond them.
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                serverWorld.method_8501(new class_2338(x, 59, z), class_2246.field_9987.method_9564());
                for (int y = 60; y < 63; y++) {
                    serverWorld.method_8501(new class_2338(x, y, z), class_2248.byId("dirt").method_9564());
                }
                serverWorld.method_8501(new class_2338(x, 63, z), class_2248.byId("grass_block").method_9564());
            }
        }
        serverPlayer = new class_3222(serverWorld);
        serverPlayer.method_5814(0.5, 64.0, 0.5);
        class_638 clientWorld = new class_638(store);
        client = new class_310(new class_1132(serverWorld, serverPlayer));
        client.field_1687 = clientWorld;
        client.field_1724 = new class_746(clientWorld, serverPlayer);

        loadMods();
    }

    private void loadMods() throws IOException {
        // Only the "client" entrypoints run here; Fabric Loader also runs each mod's "main"
        // entrypoints before them.
        Enumeration<URL> files = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            URL file = files.nextElement();
            JsonObject mod;
            try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            out.println("[Launcher] Loading mod " + mod.get("id").getAsString() + " from " + file);
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                // The value is taken as a plain class name and built with its no-argument
                // constructor; Fabric Loader's default adapter also accepts Class::member
                // references and honours an "adapter" field, neither of which is handled here.
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    ClientModInitializer initializer = (ClientModInitializer) Class.forName(className).getDeclaredConstructor().newInstance();
                    initializer.onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, e);
                }
            }
        }
    }

    /** Reads commands until quit or the end of input. */
    public void run(Reader input) throws IOException {
        BufferedReader reader = new BufferedReader(input);
        String line;
        while ((line = reader.readLine()) != null) {
            if (!execute(line)) {
                return;
            }
        }
    }

    /** Runs one command; returns false for quit. */
    public boolean execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        String[] words = trimmed.split("\\s+");
        try {
            switch (words[0]) {
                case "quit" -> {
                    return false;
                }
                case "ticks" -> runTicks(Integer.parseInt(words[1]));
                case "key" -> pendingKeys.add(keyCode(words[1]));
                case "tp" -> serverPlayer.method_5814(number(words[1]), number(words[2]), number(words[3]));
                case "look" -> {
                    serverPlayer.method_36456((float) number(words[1]));
                    serverPlayer.method_36457((float) number(words[2]));
                }
                case "setblock" -> fill(words, 1, 1, 4);
                case "fill" -> fill(words, 1, 4, 7);
                case "summon" -> summon(words);
                case "blocks" -> listBlocks(words);
                case "entities" -> listEntities();
                case "status" -> status();
                case "click" -> {
                    mouse(words);
                    if (client.field_1755 != null) {
                        // Only a button-down event is sent, with no matching release, unlike a
                        // real mouse click in the game.
                        client.field_1755.method_25402(mouseX, mouseY, 0);
                    }
                }
                case "scroll" -> {
                    mouse(words);
                    if (client.field_1755 != null) {
                        // The horizontal scroll amount is always 0 here, whatever the input device
                        // could report in the game.
                        client.field_1755.method_25401(mouseX, mouseY, 0.0, number(words[3]));
                    }
                }
                case "screenshot" -> {
                    if (frame == null) {
                        drawFrame();
                    }
                    ImageIO.write(frame, "png", gameDir.resolve(words[1]).toFile());
                    out.println("Saved screenshot " + words[1]);
                }
                default -> out.println("Unknown command: " + trimmed);
            }
        } catch (RuntimeException | IOException e) {
            out.println("Bad command: " + trimmed + " (" + e.getMessage() + ")");
        }
        return true;
    }

    private void runTicks(int count) {
        long start = System.nanoTime();
        for (int i = 1; i <= count; i++) {
            tick();
            long sleep = start / 1_000_000 + i * tickMillis - System.nanoTime() / 1_000_000;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void tick() {
        while (!pendingKeys.isEmpty()) {
            int key = pendingKeys.poll();
            // Escape only closes an open screen; with no screen open the game would open its pause
            // menu, but here the key is simply dropped.
            if (key == KEY_ESCAPE) {
                if (client.field_1755 != null) {
                    client.field_1755.method_25419();
                }
            } else if (client.field_1755 == null) {
                for (class_304 binding : KeyBindingHelper.getKeyBindings()) {
                    if (binding.getKeyCode() == key) {
                        binding.press();
                    }
                }
            }
        }
        client.method_1483().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        drawFrame();
    }

    private void drawFrame() {
        // The GUI scale is fixed at 2, where the game derives it from the window size and the
        // player's options.
        frame = new BufferedImage(class_310.GUI_WIDTH * GUI_SCALE, class_310.GUI_HEIGHT * GUI_SCALE, BufferedImage.TYPE_INT_RGB);
        class_332 context = new class_332(frame, GUI_SCALE);
        // No world is rendered: the upper half of the frame is a flat sky colour and the lower
        // half flat ground, drawn under the HUD and any screen.
        context.method_25294(0, 0, class_310.GUI_WIDTH, class_310.GUI_HEIGHT / 2, 0xFF78A7FF);
        context.method_25294(0, class_310.GUI_HEIGHT / 2, class_310.GUI_WIDTH, class_310.GUI_HEIGHT, 0xFF5D8C3A);
        if (!client.field_1690.field_1842) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25394(context, mouseX, mouseY, 0.0F);
        }
    }

    private void fill(String[] words, int from, int to, int idIndex) {
        class_2248 block = class_2248.byId(words[idIndex]);
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + words[idIndex]);
        }
        int x1 = (int) Math.floor(number(words[from]));
        int y1 = (int) Math.floor(number(words[from + 1]));
        int z1 = (int) Math.floor(number(words[from + 2]));
        int x2 = (int) Math.floor(number(words[to]));
        int y2 = (int) Math.floor(number(words[to + 1]));
        int z2 = (int) Math.floor(number(words[to + 2]));
        class_2680 state = block.method_9564();
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    serverWorld.method_8501(new class_2338(x, y, z), state);
                }
            }
        }
    }

    private void summon(String[] words) {
        class_1299<?> type = class_1299.byId(words[1]);
        class_1297 entity = type == null ? null : type.create(serverWorld);
        if (entity == null) {
            throw new IllegalArgumentException("cannot summon " + words[1]);
        }
        entity.method_5814(number(words[2]), number(words[3]), number(words[4]));
        if (words.length > 5) {
            entity.setSizeScale(Integer.parseInt(words[5]));
        }
        serverWorld.addEntity(entity);
        out.println("Summoned " + type + " #" + entity.method_5628());
    }

    private void listBlocks(String[] words) {
        int x1 = Integer.parseInt(words[1]);
        int y1 = Integer.parseInt(words[2]);
        int z1 = Integer.parseInt(words[3]);
        int x2 = Integer.parseInt(words[4]);
        int y2 = Integer.parseInt(words[5]);
        int z2 = Integer.parseInt(words[6]);
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    class_2680 state = serverWorld.method_8320(new class_2338(x, y, z));
                    if (!state.method_26215()) {
                        out.println("block " + x + " " + y + " " + z + " " + state);
                    }
                }
            }
        }
    }

    private void listEntities() {
        for (class_1297 entity : serverWorld.allEntities()) {
            out.println(String.format(Locale.ROOT, "entity #%d %s pos=%s velocity=%s %s",
                    entity.method_5628(), entity.method_5864(), class_243Of(entity), entity.method_18798(),
                    entity.method_31481() ? "removed" : "alive"));
        }
        serverWorld.pruneRemovedEntities();
    }

    private static String class_243Of(class_1297 entity) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", entity.method_23317(), entity.method_23318(), entity.method_23321());
    }

    private void status() {
        class_437 screen = client.field_1755;
        out.println("screen: " + (screen == null ? "none" : screen.method_25440().getString()));
        out.println(String.format(Locale.ROOT, "player: pos=%s yaw=%.2f pitch=%.2f", class_243Of(serverPlayer),
                client.field_1724.method_36454(), client.field_1724.method_36455()));
        Map<String, Integer> particles = serverWorld.store().particles;
        out.println("particles: " + (particles.isEmpty() ? "none" : particles));
        particles.clear();
        for (String sound : serverWorld.store().soundsPlayed) {
            out.println("sound played: " + sound);
        }
        serverWorld.store().soundsPlayed.clear();
        for (String sound : client.method_1483().takePlayedOnce()) {
            out.println("sound played: " + sound);
        }
        for (String sound : client.method_1483().describePlaying()) {
            out.println("sound playing: " + sound);
        }
    }

    private void mouse(String[] words) {
        mouseX = (int) number(words[1]);
        mouseY = (int) number(words[2]);
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }

    private static int keyCode(String key) {
        // Only letters, digits and Escape are accepted, and every other key the game knows is
        // rejected; letter and digit codes equal their uppercase character, as GLFW's do.
        String upper = key.toUpperCase(Locale.ROOT);
        if ("ESCAPE".equals(upper) || "ESC".equals(upper)) {
            return KEY_ESCAPE;
        }
        if (upper.length() == 1 && (Character.isLetter(upper.charAt(0)) || Character.isDigit(upper.charAt(0)))) {
            return upper.charAt(0);
        }
        throw new IllegalArgumentException("unknown key " + key);
    }
}
