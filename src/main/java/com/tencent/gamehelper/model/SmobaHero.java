/*
 * A plain holder for hero stats, not a DBItem; the win and battle rates are kept as strings.
 */
package com.tencent.gamehelper.model;

public class SmobaHero {

	public String name;
	public String avatar;
	public String job;
	public String winRate;
	public String battleRate;
	public int focus;
	
}
