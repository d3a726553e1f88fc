// Stand-in for Minecraft's ServerStatsCounter.
package net.minecraft.stats;

import java.util.Map;

public record ServerStatsCounter(Map<String, Integer> values) {
	/**
	 * Stat type and stat are plain strings here, joined by a slash as the key.
	 */
	public int getValue(String type, String stat) {
		return values.getOrDefault(type + "/" + stat, 0);
	}
}
