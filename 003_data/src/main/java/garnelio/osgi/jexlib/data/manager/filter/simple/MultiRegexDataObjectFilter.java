package garnelio.osgi.jexlib.data.manager.filter.simple;

import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This datafilter allows multi valued data fields and filters those data field via regexp
 * e.g- : A data field may contain multiple authors via a string array, this class will allow to filter this multiple values on a single condition.
 * 
 *
 * @param <V>
 */
public class MultiRegexDataObjectFilter<V extends GarnelioDataObject> extends AbstractDataObjectFilter<V>{

	private final DataFilterAccessor<V,String[]> dataAccessor;
	
	/**
	 * Matches one of + - [ ] \ ^ $ . | ? * ( ) { } so TEXT mode can prefix it with a backslash.
	 * Characters outside this set, such as whitespace, are not escaped.
	 */
	private static final Pattern inhibitedCharactersPattern = Pattern.compile("([\\+\\-\\[\\]\\\\\\\\^\\$\\.\\|\\?\\*\\(\\)\\{\\}])");
	private Pattern regExpPattern;
	private DataObjectFilter.LogicalOperator logicalOperator = DataObjectFilter.LogicalOperator.OR;
	
	/**
	 * Create a new filter accessing the data using the provided DataFilterAccessor.
	 * The Or logical operator will be used.
	 * 
	 * @param aDataAccesor The data accessor must return a string array \ a multi valued string.
	 * 
	 */
	public MultiRegexDataObjectFilter(DataFilterAccessor<V, String[]> aDataAccesor){
		this.dataAccessor = aDataAccesor;
	}
	
	/**
	 * Create a new filter accessing the data using the provided DataFilterAccessor.
	 * 
	 * @param aLogicalOperator the operator to use between the values. 
	 * @param aDataAccesor the data accessor must return a string array \ a multi valued string.
	 * 
	 */
	public MultiRegexDataObjectFilter(DataObjectFilter.LogicalOperator aLogicalOperator,
			DataFilterAccessor<V, String[]> aDataAccesor) {
		this.logicalOperator = aLogicalOperator;
		this.dataAccessor = aDataAccesor;
	}
	
	@Override
	public void clearFilter() {
		this.regExpPattern = null;
		this.fireDataObjectFilterUpdated();
	}

	@Override
	public boolean isIncluded(V aDataObject) {
		// A null pattern means no filter is set, or the last expression failed to compile, so
		// every object passes.
		if(this.regExpPattern == null){// no expression
			return true;
		}
		
		String[] stringArray = this.dataAccessor.getValue(aDataObject);
		// A missing or empty value array is included whatever the operator, so objects without
		// values are never filtered out.
		if(stringArray == null || stringArray.length == 0){
			return true;
		}
		
		// Stays false for any operator other than OR or AND, so such an operator excludes every
		// object with values.
		boolean returnObject = false;
		
		if(this.logicalOperator == DataObjectFilter.LogicalOperator.OR){
			for(String string : stringArray){
				// matches() tests the whole string, so anchoring and partial matching come only
				// from the .* added by setRegexpExpression.
				if(this.regExpPattern.matcher(string).matches()){
					returnObject = true;
					break;// must explicitly break here
				}
			}
		}else if(this.logicalOperator == DataObjectFilter.LogicalOperator.AND){
			// AND starts true and the first value that does not match turns it false, for example
			// {"ab","cd"} with .*a.* gives false.
			returnObject = true;
			for(String string : stringArray){
				if(!this.regExpPattern.matcher(string).matches()){
					returnObject = false;
					break;// must explicitly break here
				}
			}
		}
		
		return returnObject;

	}

	/**
	 * Set the craftable regexp expression for this filter.
	 * The expression is matched as text, anywhere in the string, case insensitive.
	 * 
	 * @param expression The expression to match
	 * @throws ParseException
	 */
	public void setRegexpExpression(String expression) throws ParseException{
		// Plain text, matched anywhere, case insensitive.
		this.setRegexpExpression(expression,RegexpMatchType.MATCH_ANYWHERE,false);
	}
		
	/**
	 * Set the craftable regexp expression for this filter.
	 * The expression is matched as text.
	 * 
	 * @param expression The expression to match
	 * @param matchType 
	 * @param caseSensitive
	 * @throws ParseException
	 */
	public void setRegexpExpression(String expression,RegexpMatchType matchType,boolean caseSensitive) throws ParseException{
		this.setRegexpExpression(expression, RegexpMatchMode.TEXT, matchType, caseSensitive);
	}

	/**
	 * Set the craftable regexp expression for this filter.
	 * An invalid regexp clears the pattern.
	 * 
	 * @param expression The expression to match
	 * @param matchMode
	 * @param matchType
	 * @param caseSensitive
	 * @throws ParseException
	 */
	public void setRegexpExpression(String expression,RegexpMatchMode matchMode,RegexpMatchType matchType,boolean caseSensitive) throws ParseException{
		
		if(RegexpMatchMode.TEXT.equals(matchMode)){
			// Escape all inhibited character if we want to match by text (no regepx). Perform antislaching.
			expression = this.replaceInhibitedCharacters(expression);
		}else{
			// A regexp is grouped, so the added .* wrap all of its alternatives.
			expression = "(?:" + expression + ")";
		}
		
		// Wrapping happens after escaping, so the added .* are never escaped. Example: "a.b" with
		// MATCH_START gives a\.b.* in TEXT mode.
		switch (matchType) {
		case MATCH_START:
			expression = expression + ".*";
			break;
		case MATCH_ANYWHERE:
			expression = ".*" + expression + ".*";
			break;
		case MATCH_EXACTLY:
			break;
		// Any other match type is treated as MATCH_ANYWHERE.
		default:
			expression = ".*" + expression + ".*";
			break;
			
		}
		
		// create pattern
		try{
			int regExpFlag =  (caseSensitive) ? 0 : Pattern.CASE_INSENSITIVE;
			this.regExpPattern = Pattern.compile(expression,regExpFlag);
		}catch(PatternSyntaxException e){
			// A bad expression clears the filter rather than throwing, and listeners are still
			// refreshed below with the null pattern.
			this.regExpPattern = null;
		}

		this.fireOptimizedRefresh(this.regExpPattern);
		
	}

	// escape regexp special characters of the user input
	private String replaceInhibitedCharacters(String expression){	
		
		Matcher matcher = inhibitedCharactersPattern.matcher(expression);
		// $1 is the matched character and \\\\ in the replacement string writes one literal
		// backslash, so "a+b" becomes "a\+b".
		return matcher.replaceAll("\\\\$1");
	
	}
	
	public void setLogicalOperator(DataObjectFilter.LogicalOperator aLogicalOperator){
		this.logicalOperator = aLogicalOperator;
		// Unlike setRegexpExpression, this fires a plain update instead of an optimized refresh.
		this.fireDataObjectFilterUpdated();
	}
	
	/**
	 * Enum that sets the matching type of the applied regexp 
	 * 
	 */
	public enum RegexpMatchType{
		MATCH_START, // Regexp pattern will be applied on the start of the string
		MATCH_ANYWHERE, // Regexp pattern will be applied anywhere of the string
		MATCH_EXACTLY // Regexp pattern will be applied and must returned true on the full string
	}
	
	public enum RegexpMatchMode{
		REGEXP, // The pattern will be regexp
		TEXT // The pattern will be considered as string
	}

}
