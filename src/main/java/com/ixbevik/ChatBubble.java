/*
 * Wraps one text string that is set at construction and only read afterwards.
 */
package com.ixbevik;

public class ChatBubble {
	private String content;
	
	public ChatBubble(String content) {
		super();
		this.content = content;
	}
	public String getContent() {
		return this.content;
	}
}
