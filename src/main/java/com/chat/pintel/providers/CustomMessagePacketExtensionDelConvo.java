/*
 * Builds and carries a delete element in the jabber:client namespace whose body names a pin, a cid
 * and a packetId. CustomMessagePacketExtensionProviderDelConversation creates instances of it on
 * receipt, filling pin and cid and then setting screen.
 */
package com.chat.pintel.providers;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class CustomMessagePacketExtensionDelConvo implements PacketExtension {
	public MessagePacketElements packetElements;
	/**
	 * Kept on the extension itself rather than in the holder, so it never appears in toXML output;
	 * on receipt the provider sets it after parsing.
	 */
	private String screen;

	public CustomMessagePacketExtensionDelConvo() {
		packetElements = new MessagePacketElements();
	}

	@Override
	public String getElementName() {
		return "delete";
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

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	@Override
	public String toXML() {
		return String.format("<%s xmlns=\"%s\">%s</%s>", "delete",
				"jabber:client", packetElements.changeToXml(), "delete");
	}

	/**
	 * A separate holder type from the one in CustomMessagePacketExtension despite the same simple
	 * name; each is reached only through its own outer class.
	 */
	public class MessagePacketElements {
		private String pin;
		private String cid;
		private String packetId;

		MessagePacketElements thisClass;

		public MessagePacketElements() {
			thisClass = this;
		}

		public String getPin() {
			return pin;
		}

		public void setPin(String pin) {
			this.thisClass.pin = pin;
		}

		public String getPacketId() {
			return packetId;
		}

		public void setPacketId(String packetid) {
			this.thisClass.packetId = packetid;
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.thisClass.cid = cid;
		}

		public String changeToXml() {
			StringBuilder builder = new StringBuilder();
			builder.append("<").append("pin").append(">")
					.append(StringUtils.escapeForXML(pin))
					.append("</").append("pin").append(">");
			builder.append("<cid>").append(StringUtils.escapeForXML(cid))
					.append("</cid>");
			// The provider has no case for packetId, so on receipt this field stays null.
			builder.append("<packetId>")
					.append(StringUtils.escapeForXML(packetId))
					.append("</packetId>");
			return builder.toString();
		}
	}
}
