/*
 * Serializable result pairing a rank with a total, both fixed at construction.
 */
package com.obronia.common.http.model;

import java.io.Serializable;

public class SingResult implements Serializable {

	public final int rank;
	public final int total;

	public SingResult(int rank, int total) {
		this.rank = rank;
		this.total = total;
	}

}
