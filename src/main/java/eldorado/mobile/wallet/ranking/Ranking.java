/*
 * Parses one comma-separated ranking row: rank, id, record, touch count, then an optional name and
 * country. For example, "3,abc,1234,10" leaves name and country null.
 */
package eldorado.mobile.wallet.ranking;

public class Ranking {

	public int rank;
	public String id;
	public String name;
	public String country;
	public long record;
	public int touchCnt;
	public Boolean myRank = false;
	
	public Ranking(String str) {
		String[] arr = str.split(",");
		rank = Integer.valueOf(arr[0]);
		id = arr[1];
		record = Long.valueOf(arr[2]);
		touchCnt = Integer.valueOf(arr[3]);
		if(arr.length >= 5)
			name = arr[4];
		if(arr.length >= 6)
			country = arr[5];
	}
}
