/*
 * Drives the Sleepie mod end to end through a scripted server, then compares each player's
 * recorded chat and overlay messages. Console lines join players with a language and ticks since
 * rest, set the overworld clock and thunder, advance ticks and issue /sleepie commands. Each test
 * calls run, which replaces the shared server field, and reads results through sent or the full
 * message list.
 */
package com.dallevo.sleepie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class SleepieTest {
	private MinecraftServer server;

	// Starts a server that loads Sleepie and runs the console lines.
	private void run(String... lines) {
		// Each call builds a new server, so players joined by an earlier run in the same test are
		// gone.
		server = new MinecraftServer();
		for (String line : lines) {
			server.run(line);
		}
	}

	// What the player was sent after the join overlay.
	private List<String> sent(String name) {
		List<String> messages = server.player(name).messages();
		// Index 0 is the join overlay; a player with no messages makes subList(1, 0) throw, and an
		// unknown name fails on null.
		return messages.subList(1, messages.size());
	}

	@Test
	void showsSettings() {
		run("join Alex en_us 0", "Alex /sleepie");
		assertEquals(List.of("chat: Sleepie: global warnings on, self warnings off"), sent("Alex"));
	}

	@Test
	void disablesAndEnablesGlobalWarnings() {
		run("join Alex en_us 0", "Alex /sleepie disable", "Alex /sleepie", "Alex /sleepie enable", "Alex /sleepie");
		assertEquals(List.of("chat: Global warnings off", "chat: Sleepie: global warnings off, self warnings off",
				"chat: Global warnings on", "chat: Sleepie: global warnings on, self warnings off"), sent("Alex"));
	}

	@Test
	void togglesSelfWarningsForPlayersOnly() {
		run("join Alex en_us 0", "Alex /sleepie self", "Alex /sleepie self");
		assertEquals(List.of("chat: Self warnings on", "chat: Self warnings off"), sent("Alex"));
		// A line without a player name runs from the console, whose source has no player, so run
		// returns the failure text.
		assertEquals("A player is required to run this command here", server.run("/sleepie self"));
	}

	@Test
	void showsSettingsAndWholeDaysOnJoin() {
		// 95999 ticks over 24000 per day is 3.99, shown as 3 whole days.
		run("join Alex en_us 95999");
		assertEquals(List.of("overlay: Sleepie: global warnings on, self warnings off, 3 days awake"),
				server.player("Alex").messages());
	}

	@Test
	void warnsAtBedtime() {
		run("join Alex en_us 80000", "join Bo en_us 100000", "Alex /sleepie self", "time 12541", "tick");
		assertEquals(List.of("chat: Self warnings on", "chat: Bedtime! Alex, Bo have been awake up to 4 days",
				"overlay: 3 days awake: phantoms come tonight"), sent("Alex"));
	}

	@Test
	void warnsWhenThunderStarts() {
		run("join Alex en_us 80000", "thunder on", "tick");
		assertEquals(List.of("chat: Thunder! Alex has been awake 3 days"), sent("Alex"));
	}

	@Test
	void speaksThePlayersLanguageOrEnglish() {
		run("join Mei zh_cn 0", "join Jean fr_fr 0", "Mei /sleepie", "Jean /sleepie");
		assertEquals(List.of("chat: Sleepie：全局提醒开，个人提醒关"), sent("Mei"));
		assertEquals(List.of("chat: Sleepie: global warnings on, self warnings off"), sent("Jean"));
	}

	@Test
	void namesOnlyPlayersOverTheLimitAndOtherDimensionsApart() {
		// Alex at exactly 72000 is not named while Bo at 72001 is, the spectator Cy is left out,
		// and Mei in the nether is listed apart.
		run("join Alex en_us 72000", "join Bo en_us 72001", "join Cy en_us 100000 spectator",
				"join Mei en_us 100000 nether", "time 12541", "tick");
		assertEquals(List.of("chat: Bedtime! Bo has been awake 3 days; Mei too, in another dimension"), sent("Cy"));
		run("join Mei en_us 100000 nether", "time 12541", "tick");
		assertEquals(List.of("chat: Mei, in another dimension, has been awake over 3 days"), sent("Mei"));
		run("join Alex en_us 72000", "join Cy en_us 100000 spectator", "time 12541", "tick");
		assertEquals(List.of(), sent("Alex"));
	}

	@Test
	void warnsOnlyThoseWhoOptedIn() {
		run("join Alex en_us 80000", "join Bo en_us 0", "join Mei en_us 80000 nether", "join Cy en_us 80000",
				"Alex /sleepie self", "Bo /sleepie self", "Mei /sleepie self", "Cy /sleepie disable", "time 12541", "tick");
		assertEquals("overlay: 3 days awake: phantoms come tonight", sent("Alex").get(2));
		// With 0 ticks awake Bo gets no overlay, so only two messages follow the join overlay.
		assertEquals(2, sent("Bo").size());
		assertEquals("overlay: 3 days awake: phantoms await in the overworld", sent("Mei").get(2));
		assertEquals(List.of("chat: Global warnings off"), sent("Cy"));
	}

	@Test
	void warnsOncePerDayAndOnlyAsThunderStarts() {
		// After the first 100 ticks, a further 24000 ticks with thunder still on add neither
		// warning again.
		run("join Alex en_us 80000", "time 12541", "thunder on", "tick 100", "tick 24000");
		assertEquals(List.of("chat: Thunder! Alex has been awake 3 days", "chat: Bedtime! Alex has been awake 3 days"),
				sent("Alex"));
	}
}
