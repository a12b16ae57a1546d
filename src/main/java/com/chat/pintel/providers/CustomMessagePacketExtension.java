/*
 * Describes a message extension that carries a chat payload between clients. The outer class
 * supplies the element name and namespace and wraps the XML of one MessagePacketElements holder,
 * which keeps the message fields as strings. A sender fills the holder through its setters and
 * Smack calls toXML. On receipt, CustomMessagePacketExtensionProvider builds a new instance and
 * fills the same kind of holder from the tags that changeToXml writes.
 */
package com.chat.pintel.providers;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class CustomMessagePacketExtension implements PacketExtension {
	/**
	 * Public and replaced wholesale by setMessagePacketExtension; the providers write to it
	 * directly.
	 */
	public MessagePacketElements packetElements;

	public CustomMessagePacketExtension() {
		packetElements = new MessagePacketElements();
	}

	@Override
	public String getElementName() {
		return "messagedata";
	}

	@Override
	public String getNamespace() {
		return "google:pinchat:data";
	}

	public MessagePacketElements getMessagePacketExtension() {
		return packetElements;
	}

	public void setMessagePacketExtension(MessagePacketElements ext) {
		packetElements = ext;
	}

	@Override
	public String toXML() {
		// changeToXml builds a fresh string on each call and changes no state, so this call and
		// the one below yield the same text.
		System.out.println("xml" + packetElements.changeToXml());
		// The element name and namespace are repeated as literals rather than read from
		// getElementName and getNamespace, so a change to one must be made in both places.
		return String.format("<%s xmlns=\"%s\">%s</%s>", "messagedata",
				"google:pinchat:data", packetElements.changeToXml(), "messagedata");

	}

	/**
	 * Non-static inner class: each holder is tied to the extension instance that created it, and
	 * creating one needs such an instance.
	 */
	public class MessagePacketElements {
		private String pin;
		private String senderID;
		private String receiverID;
		private String msg;
		private String msgID;
		private String isDeleted;
		private String imagePath;
		private String msgType;
		private String msgDate;

		/**
		 * Unlike the other fields these start non-null, so changeToXml writes these starting
		 * values when no setter has replaced them.
		 */
		private String oppPin = "tamsin";
		private String myPin = "orla";
		/**
		 * Starts empty; the provider has no case for Is_PIN_Delete, so a parsed holder keeps this
		 * empty value.
		 */
		private String isPinDelete = "";

		/**
		 * Points back at this very object, so every this.thisClass assignment below writes the
		 * holder's own field.
		 */
		MessagePacketElements thisClass;

		public MessagePacketElements() {
			thisClass = this;
		}

		public String getIsPinDelete() {
			return isPinDelete;
		}

		public void setIsPinDelete(String isPinDelete) {
			this.isPinDelete = isPinDelete;
		}

		public String getPin() {
			return pin;
		}

		public void setPin(String pin) {
			this.thisClass.pin = pin;
		}

		public String getSenderID() {
			return senderID;
		}

		public void setSenderID(String senderID) {
			this.thisClass.senderID = senderID;
		}

		public String getReceiverID() {
			return receiverID;
		}

		public void setReceiverID(String receiverID) {
			this.thisClass.receiverID = receiverID;
		}

		/**
		 * Writes the children in a fixed order, with every value passed through
		 * StringUtils.escapeForXML. imagePath is never written.
		 */
		public String changeToXml() {
			StringBuilder builder = new StringBuilder();
			// Tag names here match the ones CustomMessagePacketExtensionProvider looks for (PIN,
			// msg, XmppUserId, XmppOppID, myPin, oppPin, type, date, Is_Delete, messageId), which
			// lets a holder survive a send and a parse; renaming a tag on one side only drops that
			// field on receipt.
			builder.append("<").append("PIN").append(">")
					.append(StringUtils.escapeForXML(pin))
					.append("</").append("PIN").append(">");
			builder.append("<msg>").append(StringUtils.escapeForXML(msg))
					.append("</msg>");
			builder.append("<").append("XmppUserId").append(">")
					.append(StringUtils.escapeForXML(senderID))
					.append("</").append("XmppUserId")
					.append(">");
			builder.append("<").append("XmppOppID").append(">")
					.append(StringUtils.escapeForXML(receiverID))
					.append("</").append("XmppOppID")
					.append(">");
			builder.append("<").append("myPin").append(">")
					.append(StringUtils.escapeForXML(myPin))
					.append("</").append("myPin").append(">");
			builder.append("<").append("oppPin").append(">")
					.append(StringUtils.escapeForXML(oppPin))
					.append("</").append("oppPin").append(">");
			builder.append("<").append("type").append(">")
					.append(StringUtils.escapeForXML(msgType))
					.append("</").append("type").append(">");
			builder.append("<").append("date").append(">")
					.append(StringUtils.escapeForXML(msgDate))
					.append("</").append("date").append(">");
			builder.append("<").append("Is_Delete").append(">")
					.append(StringUtils.escapeForXML(isDeleted))
					.append("</").append("Is_Delete")
					.append(">");
			builder.append("<").append("messageId").append(">")
					.append(StringUtils.escapeForXML(msgID))
					.append("</").append("messageId").append(">");
			builder.append("<Is_PIN_Delete>")
					.append(StringUtils.escapeForXML(isPinDelete))
					.append("</Is_PIN_Delete>");
			// type is written a second time with the same msgType; the provider reads both, and
			// the second only overwrites the first with the same value.
			builder.append("<type>").append(StringUtils.escapeForXML(msgType))
					.append("</type>");
			return builder.toString();
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.thisClass.msg = msg;
		}

		public String getIsDeleted() {
			return isDeleted;
		}

		public void setIsDeleted(String isDeleted) {
			this.thisClass.isDeleted = isDeleted;
		}

		/**
		 * The provider fills this from an imagepath element.
		 */
		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.thisClass.imagePath = imagePath;
		}

		public String getMsgType() {
			return msgType;
		}

		public void setMsgType(String msgType) {
			this.thisClass.msgType = msgType;
		}

		public String getOppPin() {
			return oppPin;
		}

		public void setOppPin(String oppPin) {
			this.thisClass.oppPin = oppPin;
		}

		public String getMyPin() {
			return myPin;
		}

		public void setMyPin(String myPin) {
			this.thisClass.myPin = myPin;
		}

		public String getMsgDate() {
			return msgDate;
		}

		public void setMsgDate(String msgDate) {
			this.thisClass.msgDate = msgDate;
		}

		public String getMsgID() {
			return msgID;
		}

		public void setMsgID(String msgID) {
			this.thisClass.msgID = msgID;
		}

	}
}
