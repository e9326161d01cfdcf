// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the sounds the code plays.
package net.minecraft;

public final class class_3417 {
    public static final class_6880<class_3414> field_15015 = of("block.note_block.pling");
    /**
     * Minecraft types this and the next as plain sound events.
     */
    public static final class_6880<class_3414> field_14622 = of("entity.experience_orb.pickup");
    public static final class_6880<class_3414> field_14709 = of("entity.player.levelup");
    public static final class_6880<class_3414> field_14624 = of("block.note_block.bass");

    private class_3417() {}

    private static class_6880<class_3414> of(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return new class_6880.class_6883<>(id, new class_3414(id));
    }
}
