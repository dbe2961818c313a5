// Stand-in for Minecraft's TooltipType (intermediary class_1836); the mod only hands it on.
package net.minecraft;

public interface class_1836 {}
