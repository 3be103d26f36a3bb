/*
 * Keeps one shared registry of property change listeners, each under a string ID, and hands every
 * fired event to each registered listener. Callers get the single instance from getInstance, add
 * or remove listeners by ID, and fire events through it.
 */
package org.talvevan.ide.tools.trace.listeners;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ValuePropertyChangeManager{
	
	private static ValuePropertyChangeManager INSTANCE;
	private static final Map<String,IPropertyChangeListener> map = new HashMap<String,IPropertyChangeListener>();
	
	private ValuePropertyChangeManager(){
	}
	
	public static ValuePropertyChangeManager getInstance(){
		if(INSTANCE == null){
			INSTANCE = new ValuePropertyChangeManager();
		}
		return INSTANCE;
	}
	
	public void firePropertyChangeListener(PropertyChangeEvent event){
		Iterator<String> iter = map.keySet().iterator();
		while(iter.hasNext()){
			// Listeners run in HashMap iteration order, not in the order they were added.
			map.get(iter.next()).propertyChange(event);
		}
	}
	
	public void addPropertyChangeListener(String listenerID,IPropertyChangeListener listener){
		// If the ID is already present, the first listener stays and the new one is dropped.
		if(!map.containsKey(listenerID)){
			map.put(listenerID, listener);
		}
	}
	
	public void removePropertyChangeListener(String listenerID){
		if(map.containsKey(listenerID)){
			map.remove(listenerID);
		}
	}
}
