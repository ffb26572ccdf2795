/*
 * Creates one native handle in its constructor and passes it as the first argument of each
 * XiamiNative call. destroyXiami frees that handle once and then zeroes it.
 */
package com.torvato.foundation.mlsi;

public class Xiami {

	private long mXiamiNative = 0;
	public Xiami(){
		mXiamiNative = XiamiNative.createXiami();
	}
	
	public void destroyXiami()
	{
		if(mXiamiNative!=0)
		{
			XiamiNative.destroyXiami(mXiamiNative);
			mXiamiNative = 0;
		}
	}
	
	public int httpRequest(String request, String[] fields,
			String[] boundries, String[] files)
	{
		 return XiamiNative.httpRequest(mXiamiNative,request, fields, boundries,files);
	}
	
	public int getSongDetail(long sid,String[] pRemote)
	{
		 return XiamiNative.getSongDetail(mXiamiNative,sid, pRemote);
	}
}
