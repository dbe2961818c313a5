// Stand-in for Minecraft's CreativeInventoryScreen (intermediary class_481), holding its handler type.
// The stand-in client's creative screen, into which CreativeSearchMixin is merged, is in
// net.minecraft.client.main.Main.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_481 {

    /** Stand-in for the creative screen handler: the item list shown and its scroll position. */
    public static class class_483 {
        public final List<class_1799> field_2897 = new ArrayList<>();
        public float scrollPosition;

        public void method_2473(float position) {
            this.scrollPosition = position;
        }
    }
}
