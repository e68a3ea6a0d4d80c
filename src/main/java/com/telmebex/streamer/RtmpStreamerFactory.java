package com.telmebex.streamer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide registry of streamers keyed by index; StreamerService looks up its target here.
 */
public class RtmpStreamerFactory{
	private static RtmpStreamerFactory instance = null;
	private Map<Integer, RtmpStreamer> mStreamerMap;
	private int index;
	
	private RtmpStreamerFactory(){
		mStreamerMap = new HashMap<Integer, RtmpStreamer>();
		index = 0;
	}
	
	public static RtmpStreamerFactory getInstance(){
		// Lazily created on the first call, without locking.
		if(instance == null){
			instance = new RtmpStreamerFactory();
		}
		
		return instance;
	}
	
	/**
	 * Drops the registry without stopping its streamers; the next getInstance starts indexes again
	 * at 0.
	 */
	public static void destroyInstance(){
		if(instance != null){
			instance = null;
		}
	}
	
	public RtmpStreamer getStreamer(int index){
		RtmpStreamer streamer = null;
		if(mStreamerMap.containsKey(index)){
			streamer = mStreamerMap.get(index);
		}
		return streamer;
	}
	
	public void flush(){
		int key;
		// Removing through the iterator keeps the map consistent while each streamer is stopped.
		Iterator<Integer> iter = mStreamerMap.keySet().iterator();
		
		while(iter.hasNext()){
			key = iter.next();
			RtmpStreamer streamer = mStreamerMap.get(key);
			streamer.stop();
			iter.remove();
		}
	}
	
	private int generateIndex(){
		int index = (int)(Math.random()*10000 + 1);
		return index;
	}
	
	public RtmpStreamer getStreamerInstance(){
		RtmpStreamer streamer = new RtmpStreamer();
		// The index is used and then incremented, so the first streamer gets 0 and the next 1.
		streamer.setStreamerIndex(this.index);
		mStreamerMap.put(this.index, streamer);
		index++;
		
		return streamer;
	}
	
	public boolean returnStreamerByIndex(int index){
		if(mStreamerMap.containsKey(index)){
			// Only stopped streamers are removed here, while returnStreamIfNotStart removes one
			// unconditionally.
			if(mStreamerMap.get(index).hasStopped()){
				mStreamerMap.remove(index);
				return true;
			}
		}
		
		return false;
	}
	
	public boolean returnStreamIfNotStart(int index){
		if(mStreamerMap.containsKey(index)){ 
			mStreamerMap.remove(index);
			return true;
		}
		 
		return false;
	}
}
