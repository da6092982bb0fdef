/*
 * Plain holder for a group's name, int id, color, type and title. Each field has a getter and a
 * setter and starts as an empty string or zero, and the setters store values without any checks.
 */
package com.mf.kit;

public class GroupInfo {
	private String Name = "";
	private int Id = 0;
	private int Color = 0;
	private int Type = 0;
	private String Title = "";
	
	public void setName(String name)
	{
		Name = name;
	}
	public void setId(int id)
	{
		Id = id;
	}
	public void setColor(int color)
	{
		Color = color;
	}
	public void setType(int type)
	{
		Type = type;
	}
	public void setTitle(String title)
	{
		Title = title;
	}
	
	public String getName()
	{
		return Name;
	}
	public int getId()
	{
		return Id;
	}
	public int getColor()
	{
		return Color;
	}
	public int getType()
	{
		return Type;
	}
	public String getTitle()
	{
		return Title;
	}
}
