// Stand-in for the screen Cloth Config builds for an AutoConfig class: one text field per setting.
package me.shedaniel.autoconfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.annotation.ConfigEntry;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class ConfigScreen extends class_437 {
    public static final int FIELD_X = 200;
    public static final int ROW_Y = 40;
    public static final int ROW_H = 24;

    private final ConfigHolder<?> holder;
    private final class_437 parent;
    private final List<Field> settings = new ArrayList<>();
    private final List<class_342> fields = new ArrayList<>();

    public ConfigScreen(ConfigHolder<?> holder, class_437 parent) {
        super(class_2561.method_43470(holder.getConfigClass().getSimpleName()));
        this.holder = holder;
        this.parent = parent;
        for (Field field : holder.getConfigClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) settings.add(field);
        }
    }

    @Override
    protected void method_25426() {
        fields.clear();
        for (int i = 0; i < settings.size(); i++) {
            class_342 field = new class_342(field_22793, FIELD_X, ROW_Y + i * ROW_H, 200, 18, class_2561.method_43470(""));
            field.method_1880(256);
            try {
                field.method_1852(String.valueOf(settings.get(i).get(holder.getConfig())));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            fields.add(method_37063(field));
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_25303(field_22793, title.getString(), 20, 14, 0xFFFFFFFF);
        for (int i = 0; i < settings.size(); i++) {
            g.method_25303(field_22793, settings.get(i).getName(), 20, ROW_Y + i * ROW_H + 5, 0xFFE0E0E0);
        }
    }

    /** Writes the fields back (a value that does not read keeps the old one), saves, and shows the parent. */
    @Override
    public void method_25419() {
        for (int i = 0; i < settings.size(); i++) {
            Field setting = settings.get(i);
            String text = fields.get(i).method_1882().strip();
            try {
                setting.set(holder.getConfig(), parse(setting, text));
            } catch (IllegalArgumentException | IllegalAccessException ignored) {
                // stays as it was
            }
        }
        holder.save();
        field_22787.method_1507(parent);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(Field setting, String text) {
        Class<?> type = setting.getType();
        if (type == int.class) {
            long value = Long.parseLong(text);
            ConfigEntry.BoundedDiscrete bounds = setting.getAnnotation(ConfigEntry.BoundedDiscrete.class);
            // Typed numbers are clamped to the bounds, where Cloth shows a slider that cannot
            // leave them; with min 0 and max 10, typing 25 stores 10.
            if (bounds != null) value = Math.max(bounds.min(), Math.min(bounds.max(), value));
            return (int) value;
        }
        if (type == boolean.class) {
            if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) throw new IllegalArgumentException(text);
            return Boolean.parseBoolean(text);
        }
        // An enum is typed by constant name, upper-cased, where Cloth cycles through the constants
        // with a button.
        if (type.isEnum()) return Enum.valueOf((Class) type, text.toUpperCase());
        return text;
    }
}
