/*
 * Collects filter conditions as an ordered list of property name, operator code and value, started
 * with where() and extended with chained and() calls. It also carries whereClause and argumentList
 * fields, which and() sets back to null whenever another condition is added.
 */
package ams.gelato.client.db;

import java.util.ArrayList;

/**
 * Set of search criteria for searching and filtering collection elements
 */
public class SearchCriteria {
	/**
	 * These operator codes go into SearchCriterion.operation unchecked; any int is accepted, and
	 * nothing here limits it to the range 0 to 6.
	 */
	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int LIKE = 2;
	public static final int LESS = 3;
	public static final int LESS_OR_EQUAL = 4;
	public static final int GREATER = 5;
	public static final int GREATER_OR_EQUAL = 6;
	
	public ArrayList<SearchCriterion> criteria;
	
	public String whereClause;
	
	public String[] argumentList;
	
	public SearchCriteria() {
		criteria = new ArrayList<SearchCriterion>();
		
		whereClause = null;
		argumentList = null;
	}
	
	public static SearchCriteria where(String propertyName, int operation, Object value) {
		SearchCriteria result = new SearchCriteria();
		result.criteria.add(new SearchCriterion(propertyName, operation, value));
		return result;
	}
	
	public SearchCriteria and(String propertyName, int operation, Object value) {
		criteria.add(new SearchCriterion(propertyName, operation, value));
		whereClause = null;
		argumentList = null;
		return this;
	}
	
	static class SearchCriterion {
		public String propertyName;
		public int operation;
		public Object value;
		
		public SearchCriterion(String pn, int op, Object val) {
			propertyName = pn;
			operation = op;
			value = val;
		}
	}
}
