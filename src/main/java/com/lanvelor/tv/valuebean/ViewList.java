/*
 * Creates Valuebean objects and keeps them in one list that getList returns itself, not a copy.
 */
package com.lanvelor.tv.valuebean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ViewList {
   
	private  List<Valuebean> viewlist=new ArrayList<Valuebean>();
	public ViewList(){
	
		
	}
	
	/**
	 * Does not store the bean; pass it to setList to add it.
	 */
	public  Valuebean creatBean(int i,Bitmap bitmap,Bitmap bitampHide,int right,int left,int above, int bottom){
	
		return new Valuebean(i,bitmap,bitampHide,right,left,above,bottom);
		
	}
	
	public  void setList(Valuebean view){
		this.viewlist.add(view);
	}

	public  List<Valuebean> getList(){
		return this.viewlist;
	}
}
