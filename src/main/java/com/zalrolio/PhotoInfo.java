/*
 * Plain holder for a photo location, offsets, size and maximum size.
 */
package com.zalrolio;

public class PhotoInfo
{
	public String location="";
	
	public int xOffset=0;
	public int yOffset=0;
	
	public int width=0;
	public int height=0;
	
	public int maxWidth=0;
	public int maxHeight=0;
}
