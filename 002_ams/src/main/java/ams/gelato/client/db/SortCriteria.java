/*
 * Holds an ordered list of sort keys, each a property name plus direction, started by orderBy()
 * and extended by then(), which resets orderClause to null whenever a key is added.
 */
package ams.gelato.client.db;

import java.util.ArrayList;

/**
 * Set of sort criteria for searching and filtering collection elements
 */
public class SortCriteria {
	public ArrayList<SortCriterion> criteria;
	
	public String orderClause;
	
	public SortCriteria() {
		criteria = new ArrayList<SortCriterion>();
		
		orderClause = null;
	}
	
	public static SortCriteria orderBy(String propertyName, boolean ascending) {
		SortCriteria result = new SortCriteria();
		result.criteria.add(new SortCriterion(propertyName, ascending));
		return result;
	}
	
	/**
	 * Returns this so calls chain; keys are stored in the order the calls are made.
	 */
	public SortCriteria then(String propertyName, boolean ascending) {
		criteria.add(new SortCriterion(propertyName, ascending));
		orderClause = null;
		return this;
	}
	
	static class SortCriterion {
		public String propertyName;
		public boolean ascending;
		
		public SortCriterion(String pn, boolean asc) {
			propertyName = pn;
			ascending = asc;
		}
	}
}
