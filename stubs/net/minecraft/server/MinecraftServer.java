// Stand-in for Minecraft's server: loads fabric.mod.json's mods and runs console lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

public class MinecraftServer {
	private final ServerLevel overworld = new ServerLevel();
	private final ServerLevel nether = new ServerLevel();
	private final PlayerList playerList = new PlayerList();
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public MinecraftServer() {
		// Events are static, as in Fabric, so a new server drops what an earlier one registered.
		CommandRegistrationCallback.EVENT.listeners.clear();
		ServerTickEvents.END_SERVER_TICK.listeners.clear();
		ServerPlayConnectionEvents.JOIN.listeners.clear();
		// Entrypoints are read from fabric.mod.json's main list and started here, a job Fabric
		// Loader does for Minecraft's server.
		for (JsonElement entrypoint : JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json")))
				.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
			try {
				((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
			} catch (ReflectiveOperationException exception) {
				throw new IllegalStateException(exception);
			}
		}
		for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners) {
			callback.register(dispatcher, null, null);
		}
	}

	public static void main(String[] args) {
		new BufferedReader(new InputStreamReader(System.in)).lines().forEach(new MinecraftServer()::run);
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public ServerPlayer player(String name) {
		for (ServerPlayer player : playerList.getPlayers()) {
			if (player.name().equals(name)) {
				return player;
			}
		}
		return null;
	}

	// Runs one console line, and returns a failed command's message or null.
	public String run(String line) {
		String[] words = line.trim().split(" +");
		switch (words[0]) {
			case "join" -> {
				// Player state is fixed at join: a line ending in nether or spectator sets level
				// or mode, and time since rest never grows.
				ServerPlayer player = new ServerPlayer(words[1], words[2], Integer.parseInt(words[3]),
						line.endsWith(" nether") ? nether : overworld, line.endsWith(" spectator"), new HashSet<>(), new ArrayList<>());
				playerList.getPlayers().add(player);
				for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners) {
					listener.onPlayReady(() -> player, null, this);
				}
			}
			case "time" -> overworld.clockTime = Long.parseLong(words[1]);
			case "thunder" -> overworld.thundering = words[1].equals("on");
			case "tick" -> {
				// Each tick advances only the overworld clock; thunder and time change only by
				// console lines.
				for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
					overworld.clockTime++;
					for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners) {
						listener.onEndTick(this);
					}
				}
			}
			default -> {
				boolean console = line.startsWith("/");
				String name = console ? "console" : words[0];
				try {
					dispatcher.execute(line.substring(line.indexOf('/') + 1), new CommandSourceStack(console ? null : player(name)));
				} catch (CommandSyntaxException exception) {
					System.out.println(name + ": " + exception.getMessage());
					return exception.getMessage();
				}
			}
		}
		return null;
	}
}
