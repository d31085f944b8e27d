/*
 * Holds one leaderboard row (an id, a name and a score) and orders rows by score.
 */
package com.zalterex.ike;

/**
 * One leaderboard entry: a Facebook user id, name and score.
 */
public class ScoreBoardEntry implements
		Comparable<ScoreBoardEntry> {
	/**
	 * The constructor sets all three fields once, and there are no setters.
	 */
	private String id;
	private String name;
	private int score;
	
	public ScoreBoardEntry (String usid, String usname, int ussc) {
		id = usid;
		name = usname;
		score = ussc;
	}
	
	public String getName() { return name; }
	public int getScore() { return score; }
	public String getId() { return id; }

	@Override
	public int compareTo(ScoreBoardEntry another) {
		// Ascending by score, so 300 against 700 gives -400. The list is reversed before use
		// to put the highest first.
		return score - another.score;
	}
	
}
