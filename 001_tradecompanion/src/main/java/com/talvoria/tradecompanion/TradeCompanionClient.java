/*
 * Sets up the client side of the trade mod. It registers the config, starts the server link and
 * quick invites, and passes every incoming chat and game line through intercept so protocol lines
 * can be handled and hidden. It also runs TradeManager on every client tick and maps the /tc
 * command tree onto the trade, probe and demo actions. config() reads the holder that
 * onInitializeClient registers, so it can only be used after that registration has run.
 */
package com.talvoria.tradecompanion;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.talvoria.tradecompanion.config.TradeConfig;
import com.talvoria.tradecompanion.dev.DemoPartner;
import com.talvoria.tradecompanion.dev.Probe;
import com.talvoria.tradecompanion.protocol.ServerLink;
import com.talvoria.tradecompanion.trade.QuickInvite;
import com.talvoria.tradecompanion.trade.TradeManager;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeCompanionClient implements ClientModInitializer {

    public static final String MOD_ID = "tradecompanion";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    /**
     * Looks up the registered holder on each call instead of caching it, so callers always get
     * whatever config object the holder currently holds.
     */
    public static TradeConfig config() {
        return AutoConfig.getConfigHolder(TradeConfig.class).getConfig();
    }

    @Override
    public void onInitializeClient() {
        // This must run before any config() call, including the ones intercept makes when chat
        // starts arriving.
        AutoConfig.register(TradeConfig.class, GsonConfigSerializer::new);

        ServerLink.init();
        QuickInvite.init();

        // Las líneas del protocolo se pueden ocultar del chat.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !intercept(message));
        ClientReceiveMessageEvents.ALLOW_CHAT
                .register((message, signedMessage, sender, params, receptionTimestamp) -> !intercept(message));

        // Runs TradeManager at the end of each client tick, so whatever it does there runs on the
        // client thread.
        ClientTickEvents.END_CLIENT_TICK.register(TradeManager::tick);

        // Every executes block returns 1, which Brigadier counts as success.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> dispatcher.register(
                ClientCommandManager.literal("tc")
                        .then(ClientCommandManager.literal("trade")
                                .then(ClientCommandManager.argument("jugador", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // word() reads one token with no spaces, so a player
                                            // name never takes in the rest of the line.
                                            TradeManager.invite(StringArgumentType.getString(ctx, "jugador"));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("accept")
                                .executes(ctx -> {
                                    TradeManager.acceptInvite();
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("close")
                                .executes(ctx -> {
                                    TradeManager.close("tradecompanion.closed.by_hand", true);
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("status")
                                .executes(ctx -> {
                                    ctx.getSource().sendFeedback(class_2561.method_43470(ServerLink.status()));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("probe")
                                .executes(ctx -> {
                                    Probe.send();
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("demo")
                                .executes(ctx -> {
                                    DemoPartner.start();
                                    return 1;
                                })
                                .then(ClientCommandManager.literal("accept")
                                        .executes(ctx -> {
                                            DemoPartner.accept();
                                            return 1;
                                        }))
                                .then(ClientCommandManager.literal("scam")
                                        .executes(ctx -> {
                                            DemoPartner.tryScam();
                                            return 1;
                                        }))
                                .then(ClientCommandManager.argument("texto", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // greedyString takes the rest of the input, spaces
                                            // included. A lone "accept" or "scam" still reaches
                                            // the literal branches, because Brigadier prefers a
                                            // matching literal over an argument.
                                            DemoPartner.say(StringArgumentType.getString(ctx, "texto"));
                                            return 1;
                                        })))
                        .executes(ctx -> {
                            // Runs for a bare /tc with no subcommand and lists the available
                            // commands.
                            ctx.getSource().sendFeedback(class_2561.method_43470("""
                                    /tc trade <jugador> · /tc accept · /tc close · /tc status · /tc probe
                                    /tc demo · /tc demo accept · /tc demo scam"""));
                            return 1;
                        })));
    }

    /**
     * Devuelve true si la línea era del protocolo y hay que ocultarla.
     */
    private static boolean intercept(class_2561 message) {
        // getString flattens styled text into plain characters, so the protocol is matched without
        // formatting codes.
        String line = message.getString();

        // La sonda de diagnóstico se atiende antes que el resto del protocolo.
        if (Probe.check(line)) {
            // The line is handled either way; hideProtocol only decides whether it also stays
            // visible in chat.
            return config().hideProtocol;
        }

        // Lines TradeManager does not recognize are always shown, whatever the config says.
        if (!TradeManager.onChatLine(line)) return false;
        return config().hideProtocol;
    }
}
