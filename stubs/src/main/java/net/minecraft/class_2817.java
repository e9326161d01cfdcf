// Stand-in for Minecraft's CustomPayloadC2SPacket (intermediary class_2817).
package net.minecraft;

public record class_2817(class_8710 payload) {}
