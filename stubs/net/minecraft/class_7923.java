// Stand-in for Minecraft's Registries (intermediary class_7923): the item registry.
package net.minecraft;

public class class_7923 {
    public static final class_7922 field_41178 = class_1802.register(new class_7922());
}
