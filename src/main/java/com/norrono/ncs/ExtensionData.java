/*
 * Holds the content of one notification: event id and flags, category, title, subtitle, message,
 * app identifier, icon and an ordered list of id and text attribute pairs. Setters return the
 * object so calls can be chained, truncate caps the text fields, and two instances count as equal
 * when event id value, title, subtitle and message match. BncsManager sends the attribute pairs in
 * the order they were added, with the category's value in each packet.
 */
package com.norrono.ncs;

import android.text.TextUtils;
import android.util.Pair;

import com.norrono.ncs.constant.CategoryID;
import com.norrono.ncs.constant.EventFlags;
import com.norrono.ncs.constant.EventID;

import java.util.ArrayList;
import java.util.List;

public class ExtensionData
{
    public static final int MAX_EXPANDED_TITLE_LENGTH = 100;
    
    public static final int MAX_EXPANDED_BODY_LENGTH = 1000;
    
    public static final int MAX_CONTENT_DESCRIPTION_LENGTH = 1164;
    
    public static final int MAX_STATUS_LENGTH = 32;
	
	private EventID mEventId = EventID.NOTIFICATION_ADDED;
	private EventFlags mEventFlag = EventFlags.SILENT;
	private CategoryID mCategoryId = CategoryID.OTHER;
	private String mTitle = null;
	private String mSubtitle = null;
	private String mMessage = null;
	private String mAppIdentifier = null;
	private int mIcon;
	/**
	 * Kept in insertion order with duplicates; attributes() hands out this list itself, so changes
	 * made through it reach the data being sent.
	 */
	private List<Pair<String, String>> mAttributes = new ArrayList<Pair<String, String>>();

	public void truncate()
	{
		// A field is cut only when longer than its limit; null and empty strings are left alone. A
		// 150-character title becomes its first 100 characters, and the subtitle is held to
		// MAX_EXPANDED_BODY_LENGTH.
		if (!TextUtils.isEmpty(mTitle) && mTitle.length() > MAX_EXPANDED_TITLE_LENGTH)
			mTitle = mTitle.substring(0, MAX_EXPANDED_TITLE_LENGTH);
		
		if (!TextUtils.isEmpty(mSubtitle) && mSubtitle.length() > MAX_EXPANDED_BODY_LENGTH)
			mSubtitle = mSubtitle.substring(0, MAX_EXPANDED_BODY_LENGTH);
		
		if (!TextUtils.isEmpty(mMessage) && mMessage.length() > MAX_CONTENT_DESCRIPTION_LENGTH)
			mMessage = mMessage.substring(0, MAX_CONTENT_DESCRIPTION_LENGTH);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null)
			return false;
		
		// Only event id value, title, subtitle and message are compared; flags, category, app
		// identifier, icon and attributes are ignored. An object of another type fails the cast
		// and yields false.
		try
		{
			final ExtensionData other = (ExtensionData)obj;
			if (mEventId.value() == other.mEventId.value()
				&& TextUtils.equals(other.mTitle, mTitle)
				&& TextUtils.equals(other.mSubtitle, mSubtitle)
				&& TextUtils.equals(other.mMessage, mMessage))
				return true;
		}
		catch (ClassCastException e)
		{
		}
		return false;
	}
	
	private static boolean objectEquals(Object x, Object y)
	{
		if ((x != null) && (y != null))
		{
			return x.equals(y);
		}
		
		return (x == y);
	}
	
	public static boolean equals(ExtensionData x, ExtensionData y)
	{
		// Null-safe: two nulls are equal, and one null with one instance is not.
		if ((x != null) && (y != null))
		{
			return x.equals(y);
		}
		
		return (x == y);
	}

	public EventID eventId()
	{
		return mEventId;
	}
	
	public ExtensionData setEventId(EventID eventId)
	{
		mEventId = eventId;
		return this;
	}
	
	public EventFlags eventFlag()
	{
		return mEventFlag;
	}
	
	public ExtensionData setEventFlag(EventFlags eventFlag)
	{
		mEventFlag = eventFlag;
		return this;
	}
	
	public ExtensionData setCategoryID(CategoryID c)
	{
		mCategoryId = c;
		return this;
	}
	
	public CategoryID categoryID()
	{
		return mCategoryId;
	}
	
	public String title()
	{
		return mTitle;
	}
	
	public ExtensionData setTitle(String title)
	{
		mTitle = title;
		return this;
	}
	
	public String subtitle()
	{
		return mSubtitle;
	}
	
	public ExtensionData setSubtitle(String subtitle)
	{
		mSubtitle = subtitle;
		return this;
	}
	
	public String message()
	{
		return mMessage;
	}
	
	public ExtensionData setMessage(String message)
	{
		mMessage = message;
		return this;
	}
	
	public String appIdentifier()
	{
		return mAppIdentifier;
	}
	
	public ExtensionData setAppIdentifier(String appIdentifier)
	{
		mAppIdentifier = appIdentifier;
		return this;
	}
	
	public int icon()
	{
		return mIcon;
	}
	
	public ExtensionData setIcon(int icon)
	{
		mIcon = icon;
		return this;
	}
	
	public ExtensionData setAttribute(String id, String text)
	{
		// Appends without checking for an existing id, so a repeated id is sent once per call.
		mAttributes.add(new Pair<String, String>(id, text));
		return this;
	}
	
	public List<Pair<String, String>> attributes()
	{
		return mAttributes;
	}
}
