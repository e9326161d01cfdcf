// Stand-in for Fabric API's ClientPlayNetworking: receivers by channel and the channels the server declared.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2817;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    private static final Set<class_2960> DECLARED = new HashSet<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(id.id()) == null) {
            throw new IllegalArgumentException("Sin codec registrado para " + id.id());
        }
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        return DECLARED.contains(id.id());
    }

    public static void send(class_8710 payload) {
        class_310.method_1551().method_1562().method_52787(new class_2817(payload));
    }

    /** The channels with a receiver, which the client declares to the server. */
    public static Set<class_2960> receivers() {
        return RECEIVERS.keySet();
    }

    /** The channels the server declared; replaces the previous ones. */
    public static void declare(Collection<class_2960> channels) {
        DECLARED.clear();
        DECLARED.addAll(channels);
    }

    /** Decodes a plugin message with its codec and hands it to its receiver; false when none takes it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(class_2960 channel, byte[] bytes) {
        PlayPayloadHandler handler = RECEIVERS.get(channel);
        class_9139 codec = PayloadTypeRegistry.playS2C().get(channel);
        if (handler == null || codec == null) return false;
        handler.receive((class_8710) codec.decode(new class_2540(bytes)), (Context) class_310::method_1551);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
