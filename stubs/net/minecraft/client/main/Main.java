// Stand-in game client: does the host's part. It starts the mod as Minecraft with Fabric Loader
// would, then reads one creative-inventory search a line from standard input and prints what the
// creative screen, its tooltips and REI's item list show.
package net.minecraft.client.main;

import com.renmelix.renmelix.mixin.CreativeSearchMixin;
import com.renmelix.renmelix.search.ItemSearchIndex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import me.shedaniel.rei.api.client.search.SearchFilterFactory;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1661;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_481;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class Main {

    public static void main(String[] args) throws Exception {
        class_310 client = start(args.length > 0 ? args[0] : "pt_br");
        CreativeScreen screen = new CreativeScreen(new class_1761(class_1761.class_7916.field_41055));
        Supplier<?> reiFactory = SearchFilterFactory.getInstance().getSearchFilterFactory("renmelix");
        Object reiFilter = reiFactory != null ? reiFactory.get() : null;

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            screen.search(line);
            for (class_1799 stack : screen.handler().field_2897) {
                List<class_2561> tooltip = tooltip(stack);
                System.out.println("  " + tooltip.get(0).getString() + " (" + class_7923.field_41178.method_10221(stack.method_7909()) + ")");
                tooltip.subList(1, tooltip.size()).forEach(text -> System.out.println("      " + text.getString()));
            }
            client.runTasks();
            if (reiFilter != null) printRei(reiFilter, line);
        }
    }

    /**
     * Starts the client in a language, the mods' client entrypoints and CLIENT_STARTED, then waits
     * (10 s at most) for the search index, as a player who opens the inventory a moment later.
     */
    public static class_310 start(String language) throws InterruptedException {
        class_310 client = new class_310(language);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        for (int i = 0; i < 500 && !ItemSearchIndex.getInstance().isReady(); i++) Thread.sleep(20);
        return client;
    }

    /** The tooltip of a stack: its name, then the lines that ItemTooltipCallback adds. */
    public static List<class_2561> tooltip(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>(List.of(class_2561.method_43471(stack.method_7909().method_7876())));
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, null, lines);
        return lines;
    }

    /** REI's part: its item list (one entry a registered item) through the filter. */
    private static void printRei(Object filter, String query) throws ReflectiveOperationException {
        filter.getClass().getMethod("updateFilter", String.class).invoke(filter, query);
        Method matches = filter.getClass().getMethod("matches", Object.class);
        List<String> passed = new ArrayList<>();
        int total = 0;
        for (class_1792 item : class_7923.field_41178) {
            if (item == class_1802.field_8162) continue;
            total++;
            if ((Boolean) matches.invoke(filter, new EntryStack<>(new class_1799(item)))) {
                passed.add(class_7923.field_41178.method_10221(item).toString());
            }
        }
        System.out.println("  REI: " + passed.size() + "/" + total + " " + passed);
        if ((Boolean) filter.getClass().getMethod("isActive").invoke(filter)) {
            System.out.println("  REI: " + filter.getClass().getMethod("getFilterDescription").invoke(filter));
        }
    }

    /**
     * The creative screen with CreativeSearchMixin merged in, as Mixin would: the mixin's shadow
     * fields are this screen's, and each search calls its injection first.
     */
    public static class CreativeScreen extends CreativeSearchMixin {

        private final class_342 searchBox = new class_342();
        private final Method inject;

        public CreativeScreen(class_1761 tab) throws ReflectiveOperationException {
            super(new class_481.class_483(), new class_1661(), class_2561.method_43470("Creative"));
            shadow("field_2894").set(this, searchBox);
            inject = CreativeSearchMixin.class.getDeclaredMethod("renmeLix_onSearch", CallbackInfo.class);
            inject.setAccessible(true);
            selectTab(tab);
        }

        private static Field shadow(String name) throws NoSuchFieldException {
            Field field = CreativeSearchMixin.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }

        public void selectTab(class_1761 tab) throws ReflectiveOperationException {
            shadow("field_2896").set(null, tab);
        }

        public class_481.class_483 handler() {
            return field_2797;
        }

        /** Types {@code text} into the search box and runs the search. */
        public void search(String text) throws ReflectiveOperationException {
            searchBox.method_1852(text);
            CallbackInfo ci = new CallbackInfo("search", true);
            inject.invoke(this, ci);
            if (!ci.isCancelled()) vanillaSearch(text);
        }

        /** The game's own search: the items whose name in the current language holds the text. */
        private void vanillaSearch(String text) {
            String query = text.toLowerCase(Locale.ROOT).trim();
            field_2797.field_2897.clear();
            for (class_1792 item : class_7923.field_41178) {
                String name = class_2561.method_43471(item.method_7876()).getString().toLowerCase(Locale.ROOT);
                if (item != class_1802.field_8162 && name.contains(query)) field_2797.field_2897.add(new class_1799(item));
            }
            field_2797.method_2473(0.0F);
        }
    }
}
