/*
 * Mutable holder pairing an index with two bitmaps, one shown and one for hiding, and four integer
 * edge values; every field has a getter and setter, and nothing is checked or derived.
 */
package com.lanvelor.tv.valuebean;

import android.graphics.Bitmap;

public class Valuebean {
	private int index;
	private Bitmap resource;
	private Bitmap hideImage;
	private int left;
	private int right;
	private int above;
	private int bottom;
	public int getRight() {
		return right;
	}
	public void setRight(int right) {
		this.right = right;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public Bitmap getResource() {
		return resource;
	}
	public void setResource(Bitmap resource) {
		this.resource = resource;
	}
	public Bitmap getHideImage() {
		return hideImage;
	}
	public void setHideImage(Bitmap hideImage) {
		this.hideImage = hideImage;
	}
	
	
	public int getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	
	public int getAbove() {
		return above;
	}
	public void setAbove(int above) {
		this.above = above;
	}
	public int getBottom() {
		return bottom;
	}
	public void setBottom(int bottom) {
		this.bottom = bottom;
	}
	/**
	 * Arguments run index, resource, hideImage, then right before left, above and bottom; the
	 * assignments below go by name, not position, so swapping right and left at a call site
	 * silently mirrors the values.
	 */
	public Valuebean(int index, Bitmap resource,
			Bitmap hideImage,int right,int left,int above, int bottom) {
		super();
		this.index = index;
		this.resource = resource;
		this.hideImage = hideImage;
	    this.left=left;
		this.above=above;
		this.bottom=bottom;
		this.right=right;
	}
	

}
