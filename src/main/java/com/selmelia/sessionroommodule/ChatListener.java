/*
 * Callbacks delivering one Utils.ChatMessage through either of two methods, or a list through
 * chatHistory.
 */
package com.selmelia.sessionroommodule;

import java.util.ArrayList;

public interface ChatListener {
	void chatChange(Utils.ChatMessage chatMsg);
	void chatChangeFromIT(Utils.ChatMessage chatMsg);
	void chatHistory(ArrayList<Utils.ChatMessage> chatMsg);
}
