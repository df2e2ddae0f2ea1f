package com.example.fubaagent.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies views rather than strings to a wheel. convertView lets a caller hand back an old view
 * so it can be reused. An observer must be unregistered with the same instance it was registered
 * with. getEmptyItem takes no index, so the view it returns is not tied to any item in the data
 * set.
 */
public interface WheelViewAdapter {
	/** 
	 * Register an observer that is called when changes happen to the data used by this adapter. 
	 * @param observer the object that gets notified when the data set changes. 
				 */
				 public void registerDataSetObserver(DataSetObserver observer); 
	  
				 /** 
					  * Unregister an observer that has previously been registered with this 
						   * adapter via {@link #registerDataSetObserver}. 
						    * @param observer the object to unregister. 
								 */
								 public void unregisterDataSetObserver(DataSetObserver observer); 
	  
								 /** 
									  * Get items count 
										   * @return the count of wheel items 
												*/
												 public int getItemsCount(); 
	  
												 /** 
													  * Get a View that displays the data at the specified position in the data set. 
																	     * @param index the item index 
																			      * @param convertView the old view to reuse if possible 
																							      * @param parent the parent that this view will eventually be attached to 
																											      * @return the wheel item View 
																														       */
																																					     public View getItem(int index, View convertView, ViewGroup parent); 
	  
																																							      /** 
																																										       * @param convertView the old view to reuse if possible 
																																													        * @param parent the parent that this view will eventually be attached to 
																																																		        * @return the empty item view 
																																																						         */
																																																												   public View getEmptyItem(View convertView, ViewGroup parent); 
}
