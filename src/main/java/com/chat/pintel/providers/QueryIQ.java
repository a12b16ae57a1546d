/*
 * Models a custom IQ whose child is a query element in the urn:xmpp:push:1 namespace, with one
 * QueryElements holder supplying its content. For outgoing requests a holder is built and set
 * before the IQ is sent, and getChildElementXML then serializes it. For incoming responses,
 * CustomIQProvider fills a holder with many more fields. Of those fields, toXml writes only
 * opcode, pin, pinID, specialMessage and myOldPin.
 */
package com.chat.pintel.providers;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class QueryIQ extends IQ {
	private QueryElements qElements;

	public QueryElements getQueryElement() {
		return qElements;
	}

	public void setQueryElement(QueryElements qe) {
		qElements = qe;
	}

	@Override
	public String getChildElementXML() {
		return "<query xmlns='urn:xmpp:push:1'>" + qElements.toXml()
				+ "</query>";

	}

	/**
	 * Static, so holders are created without any QueryIQ instance, as CustomIQProvider does.
	 */
	public static class QueryElements {
		private String opcode;
		private String pin;
		private String pinID;

		private String user;
		private String cid;
		/**
		 * policy, signature, bucket and aws_key are filled from parsed response elements and are
		 * not written by toXml.
		 */
		private String policy;
		private String signature;
		private String bucket;
		private String aws_key;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getPriv() {
			return priv;
		}

		public void setPriv(String priv) {
			this.priv = priv;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		private String msg;
		private String priv;

		public String getCid() {
			// Replaces null with the empty string in the field itself, so after this getter runs
			// cid holds an empty string; getOpcode, getPin and getPinID do the same.
			if (cid == null) {
				cid = "";
			}
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		private String specialMessage;
		private String myOldPin;
		/**
		 * Holds the id attribute of an iq start tag seen during parsing; toXml does not write it.
		 */
		private String responsePacketId;
		private String signedUrl;

		public String getSpecialMessage() {
			return specialMessage;
		}

		public void setSpecialMessage(String specialMessage) {
			this.specialMessage = specialMessage;
		}

		public String getPolicy() {
			return policy;
		}

		public void setPolicy(String policy) {
			this.policy = policy;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getBucket() {
			return bucket;
		}

		public void setBucket(String bucket) {
			this.bucket = bucket;
		}

		public String getAws_key() {
			return aws_key;
		}

		public void setAws_key(String aws_key) {
			this.aws_key = aws_key;
		}

		public QueryElements() {

		}

		/**
		 * Leaves cid, msg, user and the other response fields null.
		 */
		public QueryElements(String oc, String pin, String pinID) {
			this.opcode = oc;
			this.pin = pin;
			this.pinID = pinID;
			// toXml writes these too; empty, not the text "null", when a request has none.
			this.specialMessage = "";
			this.myOldPin = "";
		}

		public String getOpcode() {
			if (opcode == null) {
				opcode = "";
			}
			return opcode;
		}

		public void setOpcode(String opcode) {
			this.opcode = opcode;
		}

		public String getPin() {
			if (pin == null) {
				pin = "";
			}
			return pin;
		}

		public void setPin(String pin) {
			this.pin = pin;
		}

		public String getPinID() {
			if (pinID == null) {
				pinID = "";
			}
			return pinID;
		}

		public void setPinID(String pinID) {
			this.pinID = pinID;
		}

		public String getMyOldPin() {
			return myOldPin;
		}

		public void setMyOldPin(String myOldPin) {
			this.myOldPin = myOldPin;
		}

		/**
		 * Reads the fields directly rather than through the getters, so a null opcode, pin or
		 * pinID becomes empty here only if its getter was called earlier.
		 */
		public String toXml() {
			StringBuilder builder = new StringBuilder();
			System.out.println("OPCODE : " + opcode + "    " + "PIN : " + pin);

			// opcode goes into a single-quoted attribute of action, the same attribute
			// CustomIQProvider reads back with getAttributeValue.
			builder.append("<action opcode='")
					.append(StringUtils.escapeForXML(opcode)).append("'/>");

			builder.append("<pin>").append(StringUtils.escapeForXML(pin))
					.append("</pin>");

			builder.append("<pinID>").append(StringUtils.escapeForXML(pinID))
					.append("</pinID>");
			builder.append("<specialMessage>")
					.append(StringUtils.escapeForXML(specialMessage))
					.append("</specialMessage>");
			// The MyOldPin tag matches the name that CustomIQProvider looks for.
			builder.append("<MyOldPin>")
					.append(StringUtils.escapeForXML(myOldPin))
					.append("</MyOldPin>");
			return builder.toString();
		}

		public String getResponsePacketId() {
			return responsePacketId;
		}

		public void setResponsePacketId(String responsePacketId) {
			this.responsePacketId = responsePacketId;
		}

		public String getSignedUrl() {
			return signedUrl;
		}

		public void setSignedUrl(String signedUrl) {
			this.signedUrl = signedUrl;
		}
	}
}
