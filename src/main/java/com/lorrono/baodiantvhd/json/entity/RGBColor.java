/*
 * Packs red, green and blue components into one fully opaque ARGB int with Color.rgb when
 * constructed, so later reads cost nothing.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.graphics.Color;

/**
 * 颜色实体类
 */
public class RGBColor {

	private int color;

	public RGBColor(int r, int g, int b) {
		this.color = Color.rgb(r, g, b);
	}

	public int getColor() {
		return color;
	}

}
