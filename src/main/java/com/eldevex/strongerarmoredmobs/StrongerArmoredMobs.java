/*
 * Loads the armor spawn config once when the mod is constructed and again whenever a server
 * starts, through a listener on the NeoForge game event bus.
 */
package com.eldevex.strongerarmoredmobs;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

@Mod(StrongerArmoredMobs.MOD_ID)
public final class StrongerArmoredMobs {
    public static final String MOD_ID = "strongerarmoredmobs";

    public StrongerArmoredMobs(IEventBus modBus) {
        ArmorSpawnConfig.load();
        // Registered on the game bus rather than the mod bus, because server lifecycle events such
        // as ServerStartingEvent are posted there.
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Reload the config each time a server starts.
        ArmorSpawnConfig.load();
    }
}
