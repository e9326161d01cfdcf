/*
 * Gives Mod Menu a factory that builds AutoConfig's generated screen for TradeConfig, returning to
 * the given parent screen.
 */
package com.talvoria.tradecompanion.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.autoconfig.AutoConfig;

public class TradeModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> AutoConfig.getConfigScreen(TradeConfig.class, parent).get();
    }
}
