// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {
    PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel,
            PluginMessageListener listener);

    void registerOutgoingPluginChannel(Plugin plugin, String channel);
}
