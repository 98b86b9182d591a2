/*
 * Parses a "||"-separated string into a description, a type and an integer value, taken from
 * fields 1, 2 and 3.
 */
package eldorado.mobile.wallet.reward;

public class Reward {
	public static final String REWARD_TYPE_RUBY = "RUBY";
	public static final String REWARD_TYPE_RUBY_RANKING = "RANKING_RUBY";

	public String description;
	public String type;
	public int value;
	
	
	public Reward(String reward) {
		// Field 0 is ignored, and a string with fewer than four fields throws.
		String[] listReward = reward.split("\\|\\|");
		description = listReward[1];
		type = listReward[2];
		value = Integer.valueOf(listReward[3]);
	}

}
