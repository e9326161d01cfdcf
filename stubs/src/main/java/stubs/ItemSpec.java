package stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stack as both stand-in hosts write it: {@code <item id> <count> [damage=<n>]
 * [enchant=<name>:<level>]... [name=<rest of line>]}, as typed in their consoles' {@code give} and
 * as the server sends inventory views. Ids are kept namespaced ({@code minecraft:dirt}).
 */
public record ItemSpec(String id, int count, int damage, Map<String, Integer> enchants, String name) {

    /** The items both hosts know, with their stack size and max damage (0: cannot break). */
    public enum Known {
        AIR(64, 0), BARRIER(64, 0), DIRT(64, 0), STONE(64, 0), DIAMOND(64, 0), DIAMOND_BLOCK(64, 0),
        EMERALD(64, 0), GOLD_INGOT(64, 0), IRON_INGOT(64, 0), ELYTRA(1, 432), DIAMOND_SWORD(1, 1561),
        ENCHANTED_BOOK(1, 0);

        public final int maxStack;
        public final int maxDamage;

        Known(int maxStack, int maxDamage) {
            this.maxStack = maxStack;
            this.maxDamage = maxDamage;
        }

        public String id() {
            return "minecraft:" + name().toLowerCase();
        }

        /** The item for an id with or without namespace, or null when unknown. */
        public static Known of(String id) {
            String path = id.startsWith("minecraft:") ? id.substring(10) : id;
            for (Known known : values()) {
                if (known.name().equalsIgnoreCase(path)) return known;
            }
            return null;
        }
    }

    /** Reads the words after the slot; throws IllegalArgumentException on a malformed line. */
    public static ItemSpec parse(String text) {
        String rest = text.strip();
        String name = "";
        int at = rest.indexOf("name=");
        if (at >= 0) {
            name = rest.substring(at + 5);
            rest = rest.substring(0, at).strip();
        }
        String[] words = rest.split("\\s+");
        if (words.length < 2) throw new IllegalArgumentException("faltan el item y la cantidad");
        String id = words[0].contains(":") ? words[0] : "minecraft:" + words[0];
        int count = Integer.parseInt(words[1]);
        int damage = 0;
        Map<String, Integer> enchants = new LinkedHashMap<>();
        for (int i = 2; i < words.length; i++) {
            if (words[i].startsWith("damage=")) {
                damage = Integer.parseInt(words[i].substring(7));
            } else if (words[i].startsWith("enchant=")) {
                String[] pair = words[i].substring(8).split(":");
                enchants.put(pair[0], Integer.parseInt(pair[1]));
            } else {
                throw new IllegalArgumentException("no entiendo " + words[i]);
            }
        }
        return new ItemSpec(id, count, damage, enchants, name);
    }

    public String format() {
        StringBuilder out = new StringBuilder(id).append(' ').append(count);
        if (damage != 0) out.append(" damage=").append(damage);
        enchants.forEach((key, level) -> out.append(" enchant=").append(key).append(':').append(level));
        if (!name.isEmpty()) out.append(" name=").append(name);
        return out.toString();
    }
}
