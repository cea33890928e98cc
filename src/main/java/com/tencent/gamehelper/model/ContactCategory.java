/*
 * ContactCategory is a serializable grouping of contacts for display: a name, a type code (the
 * TYPE_ constants run from 0 to 10), online and session counts, a sort order and a Contact. Each
 * constructor sets only the values it takes. The rest stay 0 or null, apart from mSexType, which
 * starts at 0, and mFollowType, which starts at 1.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

public class ContactCategory implements Serializable {

	private static final long serialVersionUID = -3165089670642861814L;
	public static final int TYPE_FRIENDS = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_MEET = 2;
	public static final int TYPE_ROOM = 3;
	public static final int TYPE_APPFRIENDS = 4;
	public static final int TYPE_STRANGER = 5;
	public static final int TYPE_BLACKLIST = 6;
	public static final int TYPE_NEARBY = 7;
	public static final int TYPE_SNS_FRIENDS = 8;
	public static final int TYPE_OFFICIAL = 9;
	public static final int TYPE_GROUP_SELFBUILD = 10;
	
	public int type;
	public String name;
	public int currOnline;
	public int totalSession;
	public int order;
	/**
	 * None of the constructors sets this contact.
	 */
	public Contact con;
	public int mSexType = 0;
    public int mFollowType = 1;

	public ContactCategory(String name, int type)
	{
		this.name = name;
		this.type = type;
	}
	
	public ContactCategory(String name, int currOnline, int type)
	{
		this.name = name;
		this.currOnline = currOnline;
		this.type = type;
	}
	
	public ContactCategory(String name, int currOnline, int totalSession, int type)
	{
		this.name = name;
		this.currOnline = currOnline;
		this.totalSession = totalSession;
		this.type = type;
	}

	public ContactCategory(String name, int currOnline, int totalSession, int type, int order)
	{
		this.name = name;
		this.currOnline = currOnline;
		this.totalSession = totalSession;
		this.type = type;
		this.order = order;
	}
}
