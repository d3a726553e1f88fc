/*
 * Warns players on a Fabric server when anyone has gone long enough without sleeping to pass the
 * phantom threshold. It warns once per in-game bedtime and again when a thunderstorm begins.
 * Initialization loads bundled language files into a static map, registers the /sleepie command,
 * and hooks the player join and end-of-tick events. Each tick compares the overworld clock and
 * thunder state with two remembered fields to decide whether to call sendWarnings, which sorts
 * qualifying players by dimension and builds localized messages through translated. Per-player
 * preferences live as entity tags on the player, and both the warnings and the status displays
 * read them.
 */
package com.dallevo.sleepie;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Sleepie implements ModInitializer {
	public static final String MOD_ID = "sleepie";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private static final int TICKS_PER_DAY = 24000;
	/**
	 * Half-open window of time-of-day ticks, start inclusive and end exclusive, tested in
	 * onEndServerTick against the clock reduced modulo TICKS_PER_DAY.
	 */
	private static final long BEDTIME_START = 12542L;
	private static final long BEDTIME_END = 23460L;

	// 72000 ticks = 3 Minecraft days.
	private static final int PHANTOM_ELIGIBILITY_TICKS = 72000;

	/**
	 * The global tag is an opt-out, so a player without it receives warnings, while the self tag
	 * is an opt-in, so a player without it gets no personal warning.
	 */
	private static final String GLOBAL_DISABLED_TAG = MOD_ID + ".global_disabled";
	private static final String SELF_ENABLED_TAG = MOD_ID + ".self_enabled";
	/**
	 * Only these codes are read from resources; a client language outside them, or one whose file
	 * failed to load, uses the en_us table.
	 */
	private static final Set<String> SUPPORTED_LANGUAGES = Set.of(
			"en_us",
			"zh_cn",
			"zh_ch",
			"zh_hk",
			"zh_tw",
			"lzh"
	);
	/**
	 * Filled by loadTranslations during initialization and only read afterwards; keyed by
	 * lower-case language code, then by translation key.
	 */
	private static final Map<String, Map<String, String>> TRANSLATIONS = new HashMap<>();

	/**
	 * Day number of the last bedtime announcement; the minimum value matches no real day, so the
	 * first bedtime reached announces.
	 */
	private long lastAnnouncedDay = Long.MIN_VALUE;
	/**
	 * Thunder state from the previous tick, so only a false-to-true change counts as a storm
	 * start.
	 */
	private boolean wasThundering;

	@Override
	public void onInitialize() {
		// Loaded before any handler is registered, so commands and joins see the populated tables.
		loadTranslations();

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				registerCommands(dispatcher)
		);

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
				showJoinStatus(handler.getPlayer())
		);

		ServerTickEvents.END_SERVER_TICK.register(this::onEndServerTick);

		LOGGER.info("Sleepie initialized");
	}

	private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Bare /sleepie shows status, enable and disable set or clear the global opt-out, and self
		// flips the personal opt-in. getPlayerOrException makes every form fail for non-player
		// sources such as the console, and returning 1 reports success to Brigadier.
		dispatcher.register(
				Commands.literal("sleepie")
						.executes(context -> showSettings(context.getSource().getPlayerOrException()))

						.then(Commands.literal("enable")
								.executes(context ->
										enableGlobalMessages(context.getSource().getPlayerOrException())
								)
						)

						.then(Commands.literal("disable")
								.executes(context ->
										disableGlobalMessages(context.getSource().getPlayerOrException())
								)
						)

						.then(Commands.literal("self")
								.executes(context ->
										toggleSelfMessages(context.getSource().getPlayerOrException())
								)
						)
		);
	}

	private static int showSettings(ServerPlayer player) {
		player.sendSystemMessage(
				translated(
						player,
						"sleepie.command.status",
						globalStatus(player),
						selfStatus(player)
				)
		);

		return 1;
	}

	private static void showJoinStatus(ServerPlayer player) {
		int timeSinceRest = player.getStats().getValue(
				Stats.CUSTOM,
				Stats.TIME_SINCE_REST
		);

		// Integer division truncates, so 80000 ticks since rest shows 3 days and anything below
		// 24000 shows 0.
		int sleeplessDays = timeSinceRest / TICKS_PER_DAY;

		player.sendOverlayMessage(
				translated(
						player,
						"sleepie.join.status",
						globalStatus(player),
						selfStatus(player),
						sleeplessDays
				)
		);
	}

	private static Component globalStatus(ServerPlayer player) {
		String key = player.entityTags().contains(GLOBAL_DISABLED_TAG)
				? "sleepie.status.global.disabled"
				: "sleepie.status.global.enabled";

		return translated(player, key);
	}

	private static Component selfStatus(ServerPlayer player) {
		String key = player.entityTags().contains(SELF_ENABLED_TAG)
				? "sleepie.status.self.enabled"
				: "sleepie.status.self.disabled";

		return translated(player, key);
	}

	private static int enableGlobalMessages(ServerPlayer player) {
		player.removeTag(GLOBAL_DISABLED_TAG);

		player.sendSystemMessage(
				translated(player, "sleepie.command.global.enabled")
		);

		return 1;
	}

	private static int disableGlobalMessages(ServerPlayer player) {
		player.addTag(GLOBAL_DISABLED_TAG);

		player.sendSystemMessage(
				translated(player, "sleepie.command.global.disabled")
		);

		return 1;
	}

	/**
	 * Each call flips whether the tag is present, so two calls restore the original setting.
	 */
	private static int toggleSelfMessages(ServerPlayer player) {
		if (player.entityTags().contains(SELF_ENABLED_TAG)) {
			player.removeTag(SELF_ENABLED_TAG);

			player.sendSystemMessage(
					translated(player, "sleepie.command.self.disabled")
			);
		} else {
			player.addTag(SELF_ENABLED_TAG);

			player.sendSystemMessage(
					translated(player, "sleepie.command.self.enabled")
			);
		}

		return 1;
	}

	private void onEndServerTick(MinecraftServer server) {
		long dayTime = server.overworld().getOverworldClockTime();

		// floorMod and floorDiv keep the time of day in 0..23999 even for a negative clock. For
		// example, 36600 gives day 1 and time 12600, which lies inside the bedtime window.
		long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
		long day = Math.floorDiv(dayTime, TICKS_PER_DAY);

		boolean bedtime = timeOfDay >= BEDTIME_START && timeOfDay < BEDTIME_END;
		boolean thundering = server.overworld().isThundering();
		boolean thunderStarted = thundering && !wasThundering;

		wasThundering = thundering;

		// A storm start warns at once, whatever the time, and returns before the bedtime check. If
		// it happens during bedtime on a day not yet announced, that day is marked so the regular
		// bedtime warning does not follow it.
		if (thunderStarted) {
			if (bedtime && day != lastAnnouncedDay) {
				lastAnnouncedDay = day;
			}

			sendWarnings(server, true);
			return;
		}

		// The day comparison limits the bedtime warning to one per in-game day, sent on the first
		// tick inside the window.
		if (bedtime && day != lastAnnouncedDay) {
			lastAnnouncedDay = day;
			sendWarnings(server, false);
		}
	}

	/**
	 * Collects non-spectator players past the threshold, then sends a combined warning to every
	 * player without the global opt-out and a personal overlay to each qualifying player who opted
	 * in. Nothing is sent when no one qualifies.
	 */
	private static void sendWarnings(MinecraftServer server, boolean thunderWarning) {
		List<String> overworldPlayerNames = new ArrayList<>();
		List<String> otherDimensionPlayerNames = new ArrayList<>();
		List<ServerPlayer> eligiblePlayers = new ArrayList<>();

		// Only overworld players feed this maximum, so the global message's day count reflects the
		// most sleepless overworld player.
		int longestOverworldTimeSinceRest = 0;

		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.isSpectator()) {
				continue;
			}

			int timeSinceRest = player.getStats().getValue(
					Stats.CUSTOM,
					Stats.TIME_SINCE_REST
			);

			// The comparison is strict, so exactly 72000 ticks does not qualify.
			if (timeSinceRest <= PHANTOM_ELIGIBILITY_TICKS) {
				continue;
			}

			eligiblePlayers.add(player);

			if (player.level() == server.overworld()) {
				overworldPlayerNames.add(
						player.getName().getString()
				);

				longestOverworldTimeSinceRest = Math.max(
						longestOverworldTimeSinceRest,
						timeSinceRest
				);
			} else {
				otherDimensionPlayerNames.add(
						player.getName().getString()
				);
			}
		}

		// Each eligible player lands in exactly one of the two name lists, so past this point
		// createGlobalWarning gets at least one non-empty list and does not return null.
		if (eligiblePlayers.isEmpty()) {
			return;
		}

		// Unlike the collection loop, this loop includes spectators as recipients.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.entityTags().contains(GLOBAL_DISABLED_TAG)) {
				continue;
			}

			player.sendSystemMessage(
					createGlobalWarning(
							player,
							overworldPlayerNames,
							otherDimensionPlayerNames,
							longestOverworldTimeSinceRest,
							thunderWarning
					)
			);
		}

		for (ServerPlayer player : eligiblePlayers) {
			if (!player.entityTags().contains(SELF_ENABLED_TAG)) {
				continue;
			}

			int timeSinceRest = player.getStats().getValue(
					Stats.CUSTOM,
					Stats.TIME_SINCE_REST
			);

			int sleeplessPlayerDays = timeSinceRest / TICKS_PER_DAY;

			String selfWarningKey;

			// Dimension is checked first, so a player outside the overworld gets the
			// other-dimension text even during a thunder warning.
			if (player.level() != server.overworld()) {
				selfWarningKey = "sleepie.warning.self.other_dimension";
			} else if (thunderWarning) {
				selfWarningKey = "sleepie.warning.self.thunder";
			} else {
				selfWarningKey = "sleepie.warning.self";
			}

			player.sendOverlayMessage(
					translated(
							player,
							selfWarningKey,
							sleeplessPlayerDays
					)
			);
		}
	}

	private static MutableComponent createGlobalWarning(
			ServerPlayer recipient,
			List<String> overworldPlayerNames,
			List<String> otherDimensionPlayerNames,
			int longestOverworldTimeSinceRest,
			boolean thunderWarning
	) {
		// Stays null only when both lists are empty, which sendWarnings rules out.
		MutableComponent warning = null;

		if (!overworldPlayerNames.isEmpty()) {
			String warningKey;

			if (thunderWarning) {
				warningKey = overworldPlayerNames.size() == 1
						? "sleepie.warning.thunder.single"
						: "sleepie.warning.thunder.multiple";
			} else {
				warningKey = overworldPlayerNames.size() == 1
						? "sleepie.warning.global.single"
						: "sleepie.warning.global.multiple";
			}

			// Example: a longest time of 150000 ticks gives 6 days.
			int sleeplessDays = longestOverworldTimeSinceRest / TICKS_PER_DAY;

			warning = translated(
					recipient,
					warningKey,
					String.join(", ", overworldPlayerNames),
					sleeplessDays
			);
		}

		if (!otherDimensionPlayerNames.isEmpty()) {
			String otherWarningKey;

			// When an overworld part exists, the additional variants are chosen and appended after
			// it, producing one combined message.
			if (warning == null) {
				otherWarningKey = otherDimensionPlayerNames.size() == 1
						? "sleepie.warning.other_dimension.single"
						: "sleepie.warning.other_dimension.multiple";
			} else {
				otherWarningKey = otherDimensionPlayerNames.size() == 1
						? "sleepie.warning.other_dimension.additional.single"
						: "sleepie.warning.other_dimension.additional.multiple";
			}

			MutableComponent otherWarning = translated(
					recipient,
					otherWarningKey,
					String.join(", ", otherDimensionPlayerNames)
			);

			warning = warning == null
					? otherWarning
					: warning.append(otherWarning);
		}

		return warning;
	}

	private static MutableComponent translated(
			ServerPlayer player,
			String key,
			Object... arguments
	) {
		// Lower-cased with Locale.ROOT so lookups match the lower-case resource names whatever the
		// server's default locale.
		String language = player.clientInformation()
				.language()
				.toLowerCase(Locale.ROOT);

		Map<String, String> languageTranslations = TRANSLATIONS.getOrDefault(
				language,
				TRANSLATIONS.get("en_us")
		);

		// Fallback order is the recipient's language table, then en_us, then the key itself.
		// translatableWithFallback lets a client that has the key in its own resources render that
		// text instead.
		String fallback = languageTranslations.getOrDefault(
				key,
				TRANSLATIONS.get("en_us").getOrDefault(key, key)
		);

		return Component.translatableWithFallback(
				key,
				fallback,
				arguments
		);
	}

	private static void loadTranslations() {
		for (String language : SUPPORTED_LANGUAGES) {
			String resourcePath = "assets/" + MOD_ID + "/lang/" + language + ".json";

			// try-with-resources closes the stream; a missing file is logged and skipped, leaving
			// that language absent from TRANSLATIONS.
			try (InputStream input = Sleepie.class.getClassLoader().getResourceAsStream(resourcePath)) {
				if (input == null) {
					LOGGER.error("Missing Sleepie language resource: {}", resourcePath);
					continue;
				}

				JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
				Map<String, String> translations = new HashMap<>();
				for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
					// getAsString needs each value to be a JSON primitive. A nested value throws,
					// the catch below logs it, and that language's table is then not stored.
					translations.put(entry.getKey(), entry.getValue().getAsString());
				}

				// Stored only after the whole file has parsed, so a partly read table never enters
				// the map.
				TRANSLATIONS.put(language, translations);
			} catch (IOException | RuntimeException exception) {
				LOGGER.error("Failed to load Sleepie language resource: {}", resourcePath, exception);
			}
		}
	}
}
