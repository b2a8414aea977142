package com.quasalia.util;

import java.util.ArrayList;

/*
 * Stores the rows of data related to a query message at terminal side,
 * keyed by the statement id.
 */

public class Result {

	/**
	 * Only this id decides equals and hashCode, so two results with different rows but the same id
	 * count as equal.
	 */
	private int statementId;
	private ArrayList<Object[]> data = null;

	/*
	 * Constructor initializes the statementId and data ArrayList.
	 */
	public Result(int statementId) {
		this.statementId = statementId;
		data = new ArrayList<Object[]>();
	}

	/*
	 * Used to add row of data returned from the query
	 * into the data ArrayList.
	 */
	public void addRow(Object[] rowData) {
		data.add(rowData);
	}

	/*
	 * Used to add row of data returned from the query
	 * into the data ArrayList at a particular index.
	 */
	public void addRow(Object[] rowData, int index) {
		data.add(index, rowData);
	}

	/*
	 * Used to set row of data in the data ArrayList.
	 */
	public void setRow(Object[] rowData, int index) {
		data.set(index, rowData);
	}

	/*
	 * Returns the row of data at the specified index
	 * from the data ArrayList.
	 */
	public Object[] getRow(int index) {
		return data.get(index);
	}

	/*
	 * Return the total number of rows of data 
	 * available in the data list.
	 */
	public int getRowCount() {
		return data.size();
	}

	/*
	 * Returns the row of data at first index.
	 */
	public Object[] getCurrentRow() {
		// Rows are used front first like a queue. On an empty list this returns null, while
		// removeCurrentRow throws IndexOutOfBoundsException.
		Object[] rowData = null;
		if (data.size() == 0) {
			return null;
		} else {
			rowData = data.get(0);
		}
		return rowData;
	}

	/*
	 * Removes the row of data at first index.
	 */
	public void removeCurrentRow() {
		// Removing index 0 shifts every remaining row down, so the cost grows with the row count.
		data.remove(0);
	}

	/*
	 * Return the size of the data list.
	 */
	public int size() {
		return data.size();
	}

	/*
	 * Compares the statement ids of two Result Objects;
	 * if they are same then returns true else false.
	 */
	@Override
	public boolean equals(Object obj) {

		// The comparison uses the exact class, so a subclass instance is never equal to a Result.
		if (this != null && obj != null && this.getClass() == obj.getClass()
				&& this.statementId == ((Result) obj).getStatementId()) {
			return true;
		}
		return false;

	}

	/*
	 * hashCode generated from the statement id.
	 */
	@Override
	public int hashCode() {
		return this.statementId;

	}

	/*
	 * Getter for statementId.
	 */
	public int getStatementId() {
		return statementId;
	}
	
	/*
	 * Clears and releases the data list.
	 */
	public void destroy() {
		data.clear();
		// After this call, any method that touches the rows throws NullPointerException. Only
		// getStatementId, equals and hashCode still work.
		data = null;
	}
}
