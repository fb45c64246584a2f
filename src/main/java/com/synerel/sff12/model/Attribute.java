/*
 * Holds the fields of one attribute record as a mutable bean, with a getter and setter per field
 * and copy() for a field-by-field duplicate. The Boolean fields are boxed, so they are null until
 * a constructor or setter fills them, and the int fields default to 0.
 */
package com.synerel.sff12.model;

public class Attribute

{

	private String attributeName;

	private String attributeDesc;

	private String attributeValue;

	private String attributeIcon;

	private int attributeGroupID;

	private int attributeID;

	/**
	 * This and the other Boolean fields below are boxed, so using one in a boolean condition while
	 * it is null throws NullPointerException.
	 */
	private Boolean showOnProgram;

	private Boolean showOnSearch;

	private int iPhoneAttribute;

	private Boolean showAZ;

	private Boolean selected;

	public void setAttributeID(int attributeID)

	{

		this.attributeID = attributeID;

	}

	public String getAttributeName()

	{

		return this.attributeName;

	}

	public void setAttributeName(String name)

	{

		this.attributeName = name;

	}

	/**
	 * Leaves every String and Boolean null and every int 0. copy() starts from this state before
	 * filling each field.
	 */
	public Attribute()

	{

	}

	/**
	 * Sets every field, including the ID.
	 */
	public Attribute(int attributeID, String attributeName, String attributeDesc, String attributeValue, int attributeGroupID, String attributeIcon, Boolean showOnProgram, Boolean showOnSearch, int iPhoneAttribute, Boolean showAZ, Boolean selected)

	{

		this.attributeID = attributeID;

		this.attributeName = attributeName;

		this.attributeDesc = attributeDesc;

		this.attributeValue = attributeValue;

		this.attributeGroupID = attributeGroupID;

		this.attributeIcon = attributeIcon;

		this.showOnProgram = showOnProgram;

		this.showOnSearch = showOnSearch;

		this.iPhoneAttribute = iPhoneAttribute;

		this.showAZ = showAZ;

		this.selected = selected;

	}

	/**
	 * Same as the constructor above but without the ID, which stays 0 until setAttributeID is
	 * called.
	 */
	public Attribute(String attributeName, String attributeDesc, String attributeValue, int attributeGroupID, String attributeIcon, Boolean showOnProgram, Boolean showOnSearch, int iPhoneAttribute, Boolean showAZ, Boolean selected)

	{

		this.attributeName = attributeName;

		this.attributeDesc = attributeDesc;

		this.attributeValue = attributeValue;

		this.attributeGroupID = attributeGroupID;

		this.attributeIcon = attributeIcon;

		this.showOnProgram = showOnProgram;

		this.showOnSearch = showOnSearch;

		this.iPhoneAttribute = iPhoneAttribute;

		this.showAZ = showAZ;

		this.selected = selected;

	}

	/**
	 * The copy shares the same String and Boolean references, which are immutable, so setting a
	 * field on either object does not change the other.
	 */
	public Attribute copy()

	{

		Attribute b = new Attribute();

		b.attributeID = this.attributeID;

		b.attributeName = this.attributeName;

		b.attributeDesc = this.attributeDesc;

		b.attributeValue = this.attributeValue;

		b.attributeGroupID = this.attributeGroupID;

		b.attributeIcon = this.attributeIcon;

		b.showOnProgram = this.showOnProgram;

		b.showOnSearch = this.showOnSearch;

		b.iPhoneAttribute = this.iPhoneAttribute;

		b.showAZ = this.showAZ;

		b.selected = this.selected;

		return b;

	}

	public String getAttributeDesc()

	{

		return attributeDesc;

	}

	public void setAttributeDesc(String attributeDesc)

	{

		this.attributeDesc = attributeDesc;

	}

	public String getAttributeValue()

	{

		return attributeValue;

	}

	public void setAttributeValue(String attributeValue)

	{

		this.attributeValue = attributeValue;

	}

	public int getAttributeGroupID()

	{

		return attributeGroupID;

	}

	public void setAttributeGroupID(int attributeGroupID)

	{

		this.attributeGroupID = attributeGroupID;

	}

	public String getAttributeIcon()

	{

		return attributeIcon;

	}

	public void setAttributeIcon(String attributeIcon)

	{

		this.attributeIcon = attributeIcon;

	}

	public Boolean getShowOnProgram()

	{

		return showOnProgram;

	}

	public void setShowOnProgram(Boolean showOnProgram)

	{

		this.showOnProgram = showOnProgram;

	}

	public Boolean getShowOnSearch()

	{

		return showOnSearch;

	}

	public void setShowOnSearch(Boolean showOnSearch)

	{

		this.showOnSearch = showOnSearch;

	}

	public int getiPhoneAttribute()

	{

		return iPhoneAttribute;

	}

	public void setiPhoneAttribute(int iPhoneAttribute)

	{

		this.iPhoneAttribute = iPhoneAttribute;

	}

	public Boolean getShowAZ()

	{

		return showAZ;

	}

	public void setShowAZ(Boolean showAZ)

	{

		this.showAZ = showAZ;

	}

	/**
	 * May return null when no selection state was ever set.
	 */
	public Boolean getSelected()

	{

		return selected;

	}

	public void setSelected(Boolean selected)

	{

		this.selected = selected;

	}

	/**
	 * Returns 0 for instances built without an ID and never given one through setAttributeID.
	 */
	public int getAttributeID()

	{

		return attributeID;

	}

}
