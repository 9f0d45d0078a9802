/*
 * Holds a list of MatchRank rows with a result, total, count, ordering string and the caller's own
 * rank; only the total and the row list have getters.
 */
package com.obronia.common.match.model;

import java.util.List;

public class FindMatchRank {
	String result;
	int total;
	int count;
	String orderBy;
	int myRank;
	List<MatchRank> matchRank;

	public void setResult(String result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}

	/**
	 * Returns the stored list itself, so edits through it change this object.
	 */
	public List<MatchRank> getMatchRank() {
		return matchRank;
	}

	public void setMatchRank(List<MatchRank> matchRank) {
		this.matchRank = matchRank;
	}
}
