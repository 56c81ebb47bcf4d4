/*
 * Loads the parameter-category catalog (ident, name, width, fraction, exponent, min, max and fill
 * value) from the ParamCat table into static fields that every instance shares, and lets callers
 * count, index and measure it. The constructor and reload set the static connection and call init,
 * which queries the database only while no load has succeeded, so the query methods retry a failed
 * load lazily. convertToWhereStr uses the loaded names to expand "name operator value" phrases
 * into EXISTS subqueries; with nothing loaded, no name matches and the text is only wrapped in
 * parentheses.
 */
package CyvaVo;

import General.DBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Parsed SAO format parameters categories
 *
 */
public class DIDBSAOParamCats{

  // singleton
  private static DIDBSAOParamCats didbSAOParamCats = null;
  /**
   * Catalog in Ident order; stays null until a load succeeds.
   */
  private static SAOParamCat[] saoParamCats = null;
  private static DIDBConnect didb = null;

//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------

  public DIDBSAOParamCats(DIDBConnect didb){
		DIDBSAOParamCats.didb = didb;
    init();
  }

  /**
   * Refresh instance with data from other DB
   */
  public void reload(DIDBConnect didb){
		// Clearing both statics before init forces a fresh query on the new connection, and every
		// instance sees the result because the state is static.
		DIDBSAOParamCats.didb = didb;
    didbSAOParamCats = null;
    saoParamCats = null;
    init();
  }

	private void init(){
    // Construct singleton instance
    if(didbSAOParamCats == null){
			loadDIDBSAOParamCatsFromDB();
    }
	}

  public DIDBSAOParamCatsEnumeration getEnum(){
	  return new DIDBSAOParamCatsEnumeration(this);
  }

  public int getQty(){
    // Calling init here retries a failed earlier load on each count; the result is 0 while nothing
    // is loaded.
    init();
    if(didbSAOParamCats != null && saoParamCats != null){
      return saoParamCats.length;
    }
    else return 0;
  }

  SAOParamCat getByIndex(int index){
    SAOParamCat saoParamCat = null;
    // An out-of-range index yields null rather than an exception.
    if(index >= 0 && index < getQty()){
      saoParamCat = saoParamCats[index];
    }
    return saoParamCat;
  }

	public int getMaxNameLength(){
		int maxNameLength = 0;
  	init();
  	if(saoParamCats != null){
  		for(int i=0; i<saoParamCats.length; i++){
	  		maxNameLength = Math.max(maxNameLength, saoParamCats[i].getName().length());
  		}
  	}
  	return maxNameLength;
	}

	public int getMaxDescLength(){
		int maxDescLength = 0;
  	init();
  	if(saoParamCats != null){
  		for(int i=0; i<saoParamCats.length; i++){
  			maxDescLength = Math.max(maxDescLength, saoParamCats[i].getDescription().length());
  		}
  	}
  	return maxDescLength;
	}

  //------------------------------------------------------------------------------
  // Private class methods
  //------------------------------------------------------------------------------

  private static int getIdentByName(String name){
    int ident = -1;
    if(saoParamCats != null){
			// Matching ignores case; the result is -1 when no name matches or nothing is loaded.
			name = name.toUpperCase();
      for(int i=0; i<saoParamCats.length; i++){
        SAOParamCat saoParamCat = saoParamCats[i];
        if(saoParamCat.getName().toUpperCase().equals(name)){
          ident = saoParamCat.getIdent();
          break;
        }
      }
    }
    return ident;
  }

  /**
   * Walks the text as alternating separator runs and tokens (letters, digits and dots). A token
   * naming a catalog entry takes the separators and the next token as its comparison. For a
   * catalog name N with ident 3, "N > 5.0" becomes "(EXISTS (SELECT * FROM Param WHERE
   * MeasurementID = M.Ident AND ParamCatID = 3 AND Val > 5.0))".
   */
  public static String convertToWhereStr(String inStr) {
    String outStr = "";
    String token = "";

    int nextTokenStart = 0;
    int nextTokenEnd = 0;
    int ident = 0;
    int tmpStart = 0;

    while(nextTokenStart < inStr.length()){
      nextTokenStart = getNextTokenStart(inStr, nextTokenEnd);
      // A negative start means only separators remain; copying them to the end ends the loop.
      if(nextTokenStart < 0) nextTokenStart = inStr.length();

      // add what is between tokens
      outStr += inStr.substring(nextTokenEnd, nextTokenStart);

      if(nextTokenStart < inStr.length()){

        nextTokenEnd = getNextTokenEnd(inStr, nextTokenStart);
        if(nextTokenEnd < 0) nextTokenEnd = inStr.length();

        token = inStr.substring(nextTokenStart, nextTokenEnd);

        ident = getIdentByName(token.toUpperCase());
        // Parameter name? Expand it.
        if(ident >= 0 && nextTokenEnd != inStr.length()){
          nextTokenStart = getNextTokenStart(inStr, nextTokenEnd);
          if(nextTokenStart < 0){
            outStr += token + inStr.substring(nextTokenEnd, inStr.length());
            nextTokenEnd = inStr.length();
          }
          else{
            tmpStart = nextTokenEnd;
            nextTokenEnd = getNextTokenEnd(inStr, nextTokenStart);
            if(nextTokenEnd < 0) nextTokenEnd = inStr.length();
            // tmpStart keeps the operator text between name and value so it lands right after
            // "Val"; the added parenthesis closes the EXISTS.
            outStr += getReplace(ident) + inStr.substring(tmpStart, nextTokenEnd) + ")";
          }
        }
        else{
            outStr += token;
        }
        nextTokenStart = nextTokenEnd;
      }
    }
    // The result is always wrapped, so empty input gives "()".
    outStr = "(" + outStr + ")";
    return outStr;
  }

  /**
   *
   * @param str String
   * @param startPos int
   * @return int returns < 0 if no token start found
   */
  private static int getNextTokenStart(String str, int startPos){
    int nextTokenStart = -1;
    if(str!=null){
      for(int i=startPos; i<str.length(); i++){
        if(!isSeparator(str.charAt(i))){
          nextTokenStart = i;
          break;
        }
      }
    }
    return nextTokenStart;
  }

  /**
   *
   * @param str String
   * @param startPos int
   * @return int returns < 0 if no token end found
   */
  private static int getNextTokenEnd(String str, int startPos){
    int nextTokenEnd = -1;
    if(str != null){
      for(int i=startPos; i<str.length(); i++){
        if(isSeparator(str.charAt(i))){
          nextTokenEnd = i;
          break;
        }
      }
    }
    return nextTokenEnd;
  }

  private static String getReplace(int paramIdent){
    return "EXISTS (SELECT * FROM Param WHERE MeasurementID = M.Ident AND ParamCatID = "+
                  paramIdent+" AND Val";
  }

  private static boolean isSeparator(char c){
    boolean separator = true;
    // The dot counts as part of a token, so a decimal value such as 5.0 stays one token.
    if(Character.isLetterOrDigit(c) || c == '.') separator = false;
    return separator;
  }

//------------------------------------------------------------------------------
// Private object methods
//------------------------------------------------------------------------------

  private void loadDIDBSAOParamCatsFromDB(){
    String query = "SELECT Ident, Name, Width, Fraction, Exponent, MinValue, MaxValue, FillValue FROM ParamCat ORDER BY Ident";
    Statement statement = null;
    ResultSet rs = null;

    Vector<SAOParamCat> v = new Vector<SAOParamCat>(50, 50);
    int count = 0;

    try {
      statement = didb.createStatement();
      rs = statement.executeQuery(query);

      if (rs != null){
        while (rs.next()){
	    		// The name is trimmed so padded column values still match in getIdentByName.
	    		v.add(new SAOParamCat(rs.getShort(1), rs.getString(2).trim(), rs.getShort(3), rs.getShort(4), rs.getShort(5), rs.getFloat(6), rs.getFloat(7), rs.getFloat(8)));
        	count++;
        }
  	    // The array and singleton are set only after all rows are read; after an SQLException they
  	    // stay null and the next init tries again.
  	    saoParamCats = new SAOParamCat[count];
        for(int i=0; i<count; i++) saoParamCats[i] = v.elementAt(i);
        didbSAOParamCats = this;
      }
      rs.close();
    }
    catch(SQLException e) {DBUtil.showSQLError(e, "Error during reading ParamCat table!");}
    finally {DIDBConnect.close(statement);}
  }
}
