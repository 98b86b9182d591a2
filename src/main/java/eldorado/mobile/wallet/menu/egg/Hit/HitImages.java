/*
 * Pairs a width and height, read from the first two entries of the size array, with an ordered
 * list of texture handles that toArray copies into a plain int array.
 */
package eldorado.mobile.wallet.menu.egg.Hit;

import java.util.ArrayList;

public class HitImages{
	public int width;
	public int height;
	public ArrayList<Integer> handleList;
	public HitImages(int size[]){
		width = size[0];
		height = size[1];
		handleList = new ArrayList<Integer>();
	}
	public void add(int handle){
		handleList.add(handle);
	}
	public int[] toArray() {
		int arr[] = new int[handleList.size()];
		for(int i=0; i<handleList.size(); i++)
			arr[i] = handleList.get(i);
		return arr;
	}
}
