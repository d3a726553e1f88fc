// Stand-in for Minecraft's Component: shows the fallback text, as no language files are here.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
	String getString();

	static MutableComponent literal(String text) {
		return new MutableComponent(text);
	}

	static MutableComponent translatableWithFallback(String key, String fallback, Object... arguments) {
		return literal(String.format(fallback, Arrays.stream(arguments)
				.map(argument -> argument instanceof Component component ? component.getString() : argument)
				.toArray()));
	}
}
