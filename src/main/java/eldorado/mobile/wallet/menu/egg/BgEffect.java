/*
 * Holds one texture handle plus a growing list of further handles, which toArray unboxes into a
 * new int array in insertion order.
 */
package eldorado.mobile.wallet.menu.egg;

import java.util.ArrayList;

public class BgEffect{
	public int handle;
	public ArrayList<Integer> bgList = new ArrayList<Integer>();
	
	public void add(int handle){
		bgList.add(handle);
	}
	public BgEffect(int handle){
		this.handle = handle;
	}
	public int[] toArray(){
		int arr[] = new int[bgList.size()];
		for(int i =0; i<bgList.size(); i++)
			arr[i] = bgList.get(i);
		return arr;
	}
}
