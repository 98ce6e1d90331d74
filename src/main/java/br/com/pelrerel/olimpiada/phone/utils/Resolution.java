/*
 * Holds a screen's size and density and maps the density to one of three asset classes, which
 * toString returns by name.
 */
package br.com.pelrerel.olimpiada.phone.utils;

public class Resolution
{
	public int WIDTH;
	public int HEIGHT;
	public int DENSITY;

	public enum Type
	{
		LDPI, MDPI, HDPI
	};
	
	public Resolution(int width, int height, int density)
	{
		WIDTH  = width;
		HEIGHT = height;
		DENSITY = density;
	}
	
	public Type getType()
	{
		Type type;
		
		// 240 and 320 both map to HDPI; any other value falls back to MDPI.
		switch(DENSITY)
		{
			case 120:
				type = Type.LDPI;
			break;
			case 160:
				type = Type.MDPI;
			break;
			case 240:
			case 320:
				type = Type.HDPI;
			break;
			default:
				type = Type.MDPI;
		}
		
		return type;
	}
	
	@Override
	public String toString()
	{
		Type type = getType();
		return type.toString();
	}
}
