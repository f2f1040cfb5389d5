/*
 * Stand-in for the Nokia UI extension's DirectUtils, which no package registry serves: hands out
 * the DirectGraphics replacement for a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}
}
