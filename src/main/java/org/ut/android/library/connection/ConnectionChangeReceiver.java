/*
 * Tracks the device's connection as a two-element string array from NetworkUtils and notifies
 * registered listeners with both elements. init reads it once and notifies unconditionally, while
 * onReceive notifies only when an element differs from the stored value. Listeners are kept in
 * registration order, without null or duplicate entries.
 */
package org.ut.android.library.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.Vector;

import org.ut.android.utils.NetworkUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Last connection read, null until init or onReceive first stores one.
	 */
	private String[] connectionInfo = null;
	
	/**
	 * list of OnConnectionChangeListener
	 */
	private Vector<OnConnectionChangeListener> listeners = new Vector<OnConnectionChangeListener>();
	
	/**
	 * add on net state changed listener
	 * @param listener
	 */
	public ConnectionChangeReceiver addListener(OnConnectionChangeListener listener){
		if(listener != null && !listeners.contains(listener)){
			listeners.add(listener);
		}
		// Returns this so addListener calls can be chained.
		return this;
	}
	
	/**
	 * remove listener
	 * @param listener
	 */
	public void removeListener(OnConnectionChangeListener listener){
		if(listeners.contains(listener)){
			listeners.remove(listener);
		}
	}
	
	/**
	 * reads the current connection and notifies all listeners of it
	 * @param context
	 */
	public void init(Context context){
		if(context == null) return;
		// Storing the value here means a later broadcast with identical info notifies no one.
		if((connectionInfo = NetworkUtils.getConnectionInfo(context)) == null) return;
		Iterator<OnConnectionChangeListener> itr = listeners.iterator();
		while(itr.hasNext()){
			itr.next().onConnectionChange(context, connectionInfo[0], connectionInfo[1]);
		}
	}
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		if(context == null) return;
		// Without a network the stored value stays, so the next connection is compared with the
		// old one.
		if(!NetworkUtils.isNetworkAvailable(context)) return;
		
		// judge whether the network is changed
		String[] newConnectionInfo = NetworkUtils.getConnectionInfo(context);
		if(newConnectionInfo == null) return;
		// A change in either element triggers notification, e.g. the same element 0 with a new
		// element 1.
		if(connectionInfo == null || !connectionInfo[0].equals(newConnectionInfo[0]) || !connectionInfo[1].equals(newConnectionInfo[1])){
			Iterator<OnConnectionChangeListener> itr = listeners.iterator();
			while(itr.hasNext()){
				itr.next().onConnectionChange(context, newConnectionInfo[0], newConnectionInfo[1]);
			}
			connectionInfo = newConnectionInfo;
		}
	}
}
