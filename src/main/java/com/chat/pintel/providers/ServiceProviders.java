package com.chat.pintel.providers;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * Registers the parsers for the server's push IQs and the app's message extensions. It must run
 * before the first packet arrives; registering again replaces the same entries.
 */
public class ServiceProviders {

	public static void Register_Providers() {
		ProviderManager.addIQProvider("query", "urn:xmpp:push:1", new CustomIQProvider());
		ProviderManager.addExtensionProvider("messagedata", "google:pinchat:data",
				new CustomMessagePacketExtensionProvider());
		ProviderManager.addExtensionProvider("delete", "jabber:client",
				new CustomMessagePacketExtensionProviderDelConversation());
		ProviderManager.addExtensionProvider("deleted_pin", "jabber:client",
				new CustomMessagePacketExtensionProviderPinDeletionRec());
		ProviderManager.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE,
				new DeliveryReceipt.Provider());
		ProviderManager.addExtensionProvider(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE,
				new DeliveryReceiptRequest.Provider());
	}
}
