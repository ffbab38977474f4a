// Stand-in for the Bukkit API's OfflinePlayer, the type Vault's economy takes.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
