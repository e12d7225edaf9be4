/*
 * Stores a color as hue, saturation and value, each as a fraction from 0 to 1. Hue is converted to
 * and from the platform's 0–360 degree form. Gson reads each field from its plain key or a
 * "color_"-prefixed key. Conversions to a packed color int use full brightness. Distances between
 * colors are measured in RGB or in hue/saturation space.
 */
package com.renrinex.deviceDetails.deviceDetailsColor.ui;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Hsv {

	private static final float DEFAULT_VALUE = 1F;

	@Expose
	@SerializedName(alternate = "color_hue", value = "hue")
	private float hue;

	@Expose
	@SerializedName(alternate = "color_saturation", value = "saturation")
	private float saturation;

	@Expose
	@SerializedName(alternate = "color_value", value = "value")
	private float value;

	public Hsv(float hue, float saturation, float value) {
		this.hue = hue;
		this.saturation = saturation;
		this.value = value;
	}

	public float getHue() {
		return hue;
	}

	public void setHue(float hue) {
		this.hue = hue;
	}

	public float getSaturation() {
		return saturation;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public static Hsv fromInt(int color) {
		float[] hsvAarray = new float[3];
		Color.colorToHSV(color, hsvAarray);
		// The platform returns hue in degrees, so dividing by 360 keeps it between 0 and 1. For
		// example, 180° becomes 0.5.
		return new Hsv(hsvAarray[0] / 360.0f, hsvAarray[1], hsvAarray[2]);
	}

	/**
	 * The stored value is ignored and brightness is fixed at 1. Colors that differ only in value
	 * therefore give the same int, and toColorRGB behaves identically.
	 */
	public int toColor() {
		return Color.HSVToColor(new float[]{hue * 360.0f, saturation, DEFAULT_VALUE});
	}

	public int toColorRGB() {
		return Color.HSVToColor(new float[]{hue * 360.0f, saturation, DEFAULT_VALUE});
	}


	public Hsv toMaxValue() {
		return new Hsv(this.getHue(), this.getSaturation(), DEFAULT_VALUE);
	}

	public double rgbDistance(Hsv otherColor) {
		int c1 = this.toColor();
		int c2 = otherColor.toColor();
		int dr = Color.red(c2) - Color.red(c1);
		int dg = Color.green(c2) - Color.green(c1);
		int db = Color.blue(c2) - Color.blue(c1);

		// Channels are integers from 0 to 255, so any nonzero distance is at least 1. isCloseTo's
		// 0.005 threshold is therefore met only when both colors give the same RGB.
		return Math.sqrt(dr * dr + dg * dg + db * db);
	}

	public boolean isCloseTo(Hsv otherColor) {
		return this.rgbDistance(otherColor) < 0.005;
	}

	public double hueSaturationDistance(Hsv otherColor) {
		// Hue is compared on a line, not a circle. Hues 0.99 and 0.01 are 0.98 apart even though
		// they are neighbours on the wheel.
		double dh = otherColor.hue - this.hue;
		double ds = otherColor.saturation - this.saturation;
		return Math.sqrt(dh * dh + ds * ds);
	}

	public boolean hueSaturationCloseTo(Hsv other_color) {
		return hueSaturationDistance(other_color) < 0.005;
	}

	@Override
	public String toString() {
		return "Hsv{" +
				"hue=" + hue +
				", saturation=" + saturation +
				", value=" + value +
				'}';
	}
}
