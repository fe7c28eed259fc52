/*
 * Pairs a text string with an array of attachments, and the constructor rejects null for either.
 * The array is stored as passed, and getAttachment indexes it directly, so an index outside 0 to
 * count-1 throws.
 */
package com.torvibex.orbit.core.render.style;

public final class TextValue 
{
	private String text;
	private TextValueAttachment[] attachments;

	public TextValue(String text, TextValueAttachment[] attachments) 
	{
		if (text==null)
			throw new IllegalArgumentException("TextValueAttachment : Text is null");
		
		if (attachments==null)
			throw new IllegalArgumentException("TextValueAttachment : Attachments are null");
		
		this.text = text;
		this.attachments = attachments;
	}
	
	public final String getText()
	{
		return text;
	}
	
	public final int getAttachmentCount()
	{
		return attachments.length;
	}
	
	public final TextValueAttachment getAttachment(int a)
	{
		return attachments[a];
	}
}
