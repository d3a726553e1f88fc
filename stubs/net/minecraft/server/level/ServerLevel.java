// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

public class ServerLevel {
	public long clockTime;
	public boolean thundering;

	public long getOverworldClockTime() {
		return clockTime;
	}

	/**
	 * Thunder starts at once here; Minecraft reports it only once the thunder level passes 0.9.
	 */
	public boolean isThundering() {
		return thundering;
	}
}
