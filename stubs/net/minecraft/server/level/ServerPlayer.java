// Stand-in for Minecraft's ServerPlayer: prints and keeps its messages.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;

import java.util.List;
import java.util.Map;
import java.util.Set;

public record ServerPlayer(String name, String language, int timeSinceRest, ServerLevel level, boolean spectator,
		Set<String> entityTags, List<String> messages) {
	public Component getName() {
		return Component.literal(name);
	}

	public ClientInformation clientInformation() {
		return new ClientInformation(language);
	}

	public ServerStatsCounter getStats() {
		// Only time since rest is counted here, fixed at join; other stats read 0.
		return new ServerStatsCounter(Map.of(Stats.CUSTOM + "/" + Stats.TIME_SINCE_REST, timeSinceRest));
	}

	public boolean isSpectator() {
		return spectator;
	}

	public boolean addTag(String tag) {
		// No tag limit here; Minecraft refuses past 1024 tags.
		return entityTags.add(tag);
	}

	public boolean removeTag(String tag) {
		return entityTags.remove(tag);
	}

	public void sendSystemMessage(Component message) {
		keep("chat: " + message.getString());
	}

	public void sendOverlayMessage(Component message) {
		keep("overlay: " + message.getString());
	}

	private void keep(String message) {
		messages.add(message);
		System.out.println(name + " " + message);
	}
}
