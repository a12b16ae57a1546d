/*
 * Parses a messagedata extension into a CustomMessagePacketExtension. parseExtension pulls events
 * until the messagedata end tag. For each known child element it reads the text with nextText and
 * hands it to the matching setter of the extension's holder. Unknown tags and stray text are
 * passed over, a repeated tag leaves its last value, and each step is logged to standard output.
 */
package com.chat.pintel.providers;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class CustomMessagePacketExtensionProvider implements
		PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		CustomMessagePacketExtension packetExt = new CustomMessagePacketExtension();
		// Assigns the holder that the constructor created back to the same field, so all setters
		// below fill the object the returned extension already holds.
		packetExt.packetElements = packetExt.getMessagePacketExtension();
		boolean done = false;
		System.out.println("0....MSG EXTENSION:: STARTING PARSING THE XML=========");
		// Kept outside the loop only for logging: the oppPin and myPin branches print these
		// last-seen values, not the values they set.
		String rID = "";
		String msgID = "";
		while(!done) {
			System.out.println("1...MSG EXTENSION:: STARTING PARSING THE XML=========");
			int eventType = parser.next();
			System.out.println("2....MSG EXTENSION:: STARTING PARSING THE XML=========event type: " + eventType);
			// Text events are only logged; element text is read through nextText below.
			if(eventType == XmlPullParser.TEXT) {
				System.out.println("MSG EXTENSION:: Simple Text.....");
			}
			if(eventType == XmlPullParser.START_TAG) {
				System.out.println("3....MSG EXTENSION:: STARTING PARSING THE XML=========event type: " + eventType);
				if(parser.getName().equals("PIN")) {
					// nextText leaves the parser on this element's end tag, which the next
					// iteration steps past.
					String pin = parser.nextText();
					System.out.println("MSG EXTENSION: PIN set: " + pin);
					packetExt.packetElements.setPin(pin);
				} else if(parser.getName().equals("XmppUserId")) {
					String sID = parser.nextText();
					System.out.println("MSG EXTENSION: SenderID set: " + sID);
					packetExt.packetElements.setSenderID(sID);
				} else if(parser.getName().equals("msg")) {
					String msg = parser.nextText();
					System.out.println("MSG EXTENSION: msg set: " + msg);
					packetExt.packetElements.setMsg(msg);
				} else if(parser.getName().equals("XmppOppID")) {
					rID = parser.nextText();
					System.out.println("MSG EXTENSION: receiverid set: " + rID);					
					packetExt.packetElements.setReceiverID(rID);
				} else if(parser.getName().equals("messageId")) {
					msgID = parser.nextText();
					System.out.println("MSG EXTENSION: msgID set: " + msgID);
					packetExt.packetElements.setMsgID(msgID);
				} else if(parser.getName().equals("oppPin")){
					String oppPin = parser.nextText();
					System.out.println("MSG EXTENSION: receiverid set: " + rID);					
					packetExt.packetElements.setOppPin(oppPin);
				} else if(parser.getName().equals("myPin")) {
					String myPin = parser.nextText();
					System.out.println("MSG EXTENSION: msgID set: " + msgID);
					packetExt.packetElements.setMyPin(myPin);
				} else if(parser.getName().equals("Is_Delete")) {
					String isDeleted = parser.nextText();
					System.out.println("MSG EXTENSION: isdeleted set: " + isDeleted);
					packetExt.packetElements.setIsDeleted(isDeleted);
				}
				else if(parser.getName().equals("imagepath")) {
					// Lower-case imagepath is the only name accepted for the image path; without
					// that tag, imagePath stays null.
					String imagepath = parser.nextText();
					System.out.println("MSG EXTENSION: isImage set: " + imagepath);
					packetExt.packetElements.setImagePath(imagepath);
				}else if(parser.getName().equals("type")) {
					String msgType = parser.nextText();
					System.out.println("MSG EXTENSION: msgType set: " + msgType);
					packetExt.packetElements.setMsgType(msgType);
				}else if(parser.getName().equals("date")) {
					String msgDate = parser.nextText();
					System.out.println("MSG EXTENSION: msgDate set: " + msgDate);
					packetExt.packetElements.setMsgDate(msgDate);
				}
			} else if(eventType == XmlPullParser.END_TAG) {
				System.out.println("END.... PARSED THE XML=========event type: " + eventType);
				// Only the closing messagedata tag ends the loop; the end tags of the children are
				// logged and ignored.
				if(parser.getName().equals("messagedata")) {
					// Stores the same holder back, so the extension is left as it was.
					packetExt.setMessagePacketExtension(packetExt.packetElements);
					done = true;
				}
			}
		}
		return packetExt;
	}

}
