// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
	/**
	 * Only plain text is kept here; Minecraft's component also keeps style and child components.
	 */
	private String text;

	MutableComponent(String text) {
		this.text = text;
	}

	@Override
	public String getString() {
		return text;
	}

	public MutableComponent append(Component component) {
		text += component.getString();
		return this;
	}
}
