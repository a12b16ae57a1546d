/*
 * Parses a delete extension into a CustomMessagePacketExtensionDelConvo. parseExtension reads the
 * pin and cid child elements into the extension's holder and stops at the closing delete tag,
 * where it also marks the extension's screen. Other tags and text are logged and passed over.
 */
package com.chat.pintel.providers;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class CustomMessagePacketExtensionProviderDelConversation implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		CustomMessagePacketExtensionDelConvo packetExt = new CustomMessagePacketExtensionDelConvo();
		// Points the field at the holder the constructor made, so the setters below fill the
		// object that is returned.
		packetExt.packetElements = packetExt.getMessagePacketExtension();
		boolean done = false;
		System.out.println("0....MSG EXTENSION:: STARTING PARSING THE XML=========");
		while(!done) {
			System.out.println("1...MSG EXTENSION:: STARTING PARSING THE XML=========");
			int eventType = parser.next();
			System.out.println("2....MSG EXTENSION:: STARTING PARSING THE XML=========event type: " + eventType);
			if(eventType == XmlPullParser.TEXT) {
				System.out.println("MSG EXTENSION:: Simple Text.....");
			}
			if(eventType == XmlPullParser.START_TAG) {
				System.out.println("3....MSG EXTENSION:: STARTING PARSING THE XML=========event type: " + eventType);
				// Child names are the lower-case pin and cid that
				// CustomMessagePacketExtensionDelConvo writes; packetId has no case here and stays
				// unset.
				if(parser.getName().equals("pin")) {
					String pin = parser.nextText();
					System.out.println("MSG EXTENSION: PIN set: " + pin);
					packetExt.packetElements.setPin(pin);
				} else if(parser.getName().equals("cid")) {
					String cID = parser.nextText();
					System.out.println("MSG EXTENSION: SenderID set: " + cID);
					packetExt.packetElements.setCid(cID);
				} 
			} else if(eventType == XmlPullParser.END_TAG) {
				System.out.println("END.... PARSED THE XML=========event type: " + eventType);
				if(parser.getName().equals("delete")) {
					// screen is set only at the closing tag, which is also the loop's only exit,
					// so every extension this method returns normally carries it.
					packetExt.setScreen("delpinConversationSender");
					packetExt.setMessagePacketExtension(packetExt.packetElements);
					done = true;
				}
			}
		}
		return packetExt;
	}

}
