/*
 * Base for elements that are laid out and painted on a MIDP Graphics canvas. Each element holds a
 * type byte, a level, a box set through setBounds or setPosition, and an optional color. The
 * static scroll offsets and palette colors are shared by every instance, and subclasses supply
 * paint.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;

public abstract class HtmlElement {

	public static final String[] tagNames = {"a", "input", "button", "cache", "br", "img", "tab", "return", "partline", "blank", "redirect", "struct"};
	
	public byte type;
	public int level;
	
	public int x;
	public int y;
	public int width;
	public int height;

    public boolean hasColor;
    public int color;
	
	/**
	 * These are static, so one scroll offset is shared by all elements instead of being kept per
	 * element.
	 */
	public static int scrollX;
	public static int scrollY;
	
	public int paddingX;
	public int paddingY;
	
	public static int colorShadow = 12574712;
	public static int colorFocus = 16631433;
    public static int colorText = 8829414;
	public static int colorBackground = 865624;
	public static int colorSelection =  16213002;
	public static int colorBorder = 11719149;
	public static int colorHover = 7918079;
	public static int colorDisabled = 1397123;
	public static int colorInactive = 1397123;
	public static int colorAccent = 9295103;
	public static int colorWhite = 16777215;
	public static int colorBlue = 255;
	
	/**
	 * The id argument is not stored, and color is kept only when hasColor is true.
	 */
	public HtmlElement(byte type, int level, int id, boolean hasColor, int color) {
		this.type = type;
		this.level = level;
		this.hasColor = hasColor;
        if(this.hasColor) this.color = color;
        else this.color = -1; // -1 marks an element without its own color
	}
	
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
     
     /**
      * Moves the element while leaving width and height unchanged, unlike setBounds.
      */
     public final void setPosition(int x, int y) {
          this.x = x;
          this.y = y;
     }
     
     public abstract void paint(Graphics g);
}
