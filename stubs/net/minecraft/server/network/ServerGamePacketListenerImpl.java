// Stand-in for Minecraft's ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * An interface here, so a lambda can serve as the connection; Minecraft's is a class.
 */
public interface ServerGamePacketListenerImpl {
	ServerPlayer getPlayer();
}
