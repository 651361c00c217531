/*
 * Lists the shop products the game knows about. Each constant holds an id suffix that is joined to
 * the app package name to form the store identifier. It also holds a credit reward that
 * ShopManager fills in from shop.xml.
 */
package com.belnotix.wordgame.billing;

import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.util.Objects;

public enum ShopProduct {
	
	Credits1(".credits1"),
	Credits3(".credits3"),
	Credits5(".credits5"),
	Credits10(".credits10"),
	Credits20(".credits20"),
	Credits50(".credits50"),
	NoAds(".noads");

	/**No package included.*/
	private final String id;
	/**
	 * Stays 0 until ShopManager's catalog reading sets it, and it is shared by all users of the
	 * constant.
	 */
	private int credits;
	
	private ShopProduct(String id)
	{
		this.id = id;
	}
	
	public String getIdentifier()
	{
		// For example, with package "com.example.game", Credits5 yields
		// "com.example.game.credits5".
		return CommonsConfig.getInstance().getPackageName() + id;
	}
	
	public int getCredits()
	{
		return credits;
	}
	
	protected void setCredits(int credits)
	{
		this.credits = credits;
	}
	
	public static ShopProduct fromId(String id)
	{
		Objects.requireNonNull(id, "id");
		// The match is case-insensitive, and the method returns null when no constant matches.
		for (ShopProduct product : ShopProduct.values())
			if (id.equalsIgnoreCase(product.getIdentifier()))
				return product;
		return null;
	}
}
