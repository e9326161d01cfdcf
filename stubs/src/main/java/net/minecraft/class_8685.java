// Stand-in for Minecraft's SkinTextures (intermediary class_8685): a blank skin, one colour per player.
package net.minecraft;

public record class_8685(int color) {}
