/*
 * Carries a pin deletion notice as a deleted_pin element in the jabber:client namespace. Its body
 * holds a child that is also named deleted_pin and holds the pin, followed by a screen child.
 * CustomMessagePacketExtensionProviderPinDeletionRec builds instances on receipt.
 */
package com.chat.pintel.providers;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class CustomMessagePacketExtensionPinDeletionRec implements
		PacketExtension {
	public MessagePacketElements packetElements;

	public CustomMessagePacketExtensionPinDeletionRec() {
		packetElements = new MessagePacketElements();
	}

	@Override
	public String getElementName() {
		return "deleted_pin";
	}

	@Override
	public String getNamespace() {
		return "jabber:client";
	}

	public MessagePacketElements getMessagePacketExtension() {
		return packetElements;
	}

	public void setMessagePacketExtension(MessagePacketElements ext) {
		packetElements = ext;
	}

	@Override
	public String toXML() {
		// Prints the inner XML; changeToXml has no side effects, so the second call below produces
		// the same text.
		System.out.println("xml" + packetElements.changeToXml());
		return String.format("<%s xmlns=\"%s\">%s</%s>", "deleted_pin",
				"jabber:client", packetElements.changeToXml(), "deleted_pin");

	}

	public class MessagePacketElements {
		private String pin;
		/**
		 * Written to XML but not read back by the provider, which sets it to a constant instead.
		 */
		private String screen;

		MessagePacketElements thisClass;

		public MessagePacketElements() {
			thisClass = this;
		}

		public String getScreen() {
			return screen;
		}

		public void setScreen(String screen) {
			this.screen = screen;
		}

		public String getPin() {
			return pin;
		}

		public void setPin(String pin) {
			this.thisClass.pin = pin;
		}

		public String changeToXml() {
			StringBuilder builder = new StringBuilder();
			// Reuses the outer element's name for the pin child, so a parser sees two nested
			// deleted_pin elements and has to tell them apart by order.
			builder.append("<").append("deleted_pin").append(">")
					.append(StringUtils.escapeForXML(pin))
					.append("</").append("deleted_pin").append(">");
			builder.append("<").append("screen").append(">")
					.append(StringUtils.escapeForXML(screen))
					.append("</").append("screen").append(">");
			return builder.toString();
		}

	}
}
