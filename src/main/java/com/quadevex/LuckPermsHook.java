/*
 * Grants or withholds a permission for a player through LuckPerms by adding or removing an
 * explicit false node. Failures are logged rather than thrown.
 */
package com.quadevex;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.PermissionNode;

public class LuckPermsHook {

    public static void setTpaPermission(UUID playerUuid, String permission, boolean allow) {
        try {
            LuckPerms api = LuckPermsProvider.get();

            api.getUserManager().modifyUser(playerUuid, user -> {
                // The node is always built with value false. With allow=false the denial is added;
                // with allow=true it is removed, so the permission falls back to whatever else the
                // player has.
                Node node = PermissionNode.builder(permission).value(false).build();
                if (!allow) {
                    user.data().add(node);
                } else {
                    user.data().remove(node);
                }
            });
        } catch (Exception e) {
            // If LuckPerms cannot be reached, LuckPermsProvider.get throws, and the error ends up
            // here.
            QuadeVexMod.LOGGER.error("Failed to update LuckPerms permission for player {}", playerUuid, e);
        }
    }
}
