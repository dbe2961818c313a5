// Stand-in for Minecraft's Formatting (intermediary class_124): the two colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1063, // dark gray
    field_1080  // gray
}
