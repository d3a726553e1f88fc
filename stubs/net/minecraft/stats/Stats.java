// Stand-in for Minecraft's Stats.
package net.minecraft.stats;

public class Stats {
	public static final String CUSTOM = "custom";
	public static final String TIME_SINCE_REST = "time_since_rest";
}
