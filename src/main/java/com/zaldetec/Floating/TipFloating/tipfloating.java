/*
 * Plain holder for a tip window's position, size, alpha, font size, colors and display duration.
 */
package com.zaldetec.Floating.TipFloating;

public class tipfloating {
	public int x;
	public int y;
	public int w;
	public int h;
	public int alpha;
	public int fontSize;
	public int duration = -1;
	public String backColor;
	public String textColor;
}
