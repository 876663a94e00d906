/*
 * Holds one row of the time_zones table as plain fields: a numeric zone id, a name, a day type and
 * three from/to time pairs, with a getter and setter for each and a comma-joined text form.
 */
package de.lansatec.elock.emac.app;

public class TimeZonesData 
{
	
	  /**
	   * Kept as a long; TimeZonesDataSource inserts the id as text but reads it back with
	   * Cursor.getLong.
	   */
	  private long timezone_id;
	  private String timezone_name;
	  private String daytype;
	  /**
	   * The three from/to pairs are plain strings; nothing here parses or checks them as times.
	   */
	  private String time_from1;
	  private String time_to1;
	  private String time_from2;
	  private String time_to2;
	  private String time_from3;
	  private String time_to3;
	  
	 
	  public long getTimeZone_id() {
		    return timezone_id;
		  }

		  public void setTimeZone_id(long timezone_id) {
		    this.timezone_id = timezone_id;
		  }
		  
		  public String getTimeZone_name() {
			    return timezone_name;
			  }

		  public void setTimeZone_name(String timezone_name) {
			    this.timezone_name = timezone_name;
		  }
		  
		  public String getDaytype() {
			    return daytype;
		 }

		 public void setDaytype(String daytype) {
			    this.daytype = daytype;
		 }
		 
		 public String getTime_from1() {
			    return time_from1;
		 }
		 
		 public void setTime_from1(String time_from1) {
			    this.time_from1 = time_from1;
		 }
		 
		 public String getTime_from2() {
			    return time_from2;
		 }
		 
		 public void setTime_from2(String time_from2) {
			    this.time_from2 = time_from2;
		 }
		 
		 public String getTime_from3() {
			    return time_from3;
		 }
		 
		 public void setTime_from3(String time_from3) {
			    this.time_from3 = time_from3;
		 }
		 
		 
		 public String getTime_to1() {
			    return time_to1;
		 }
		 
		 public void setTime_to1(String time_to1) {
			    this.time_to1 = time_to1;
		 }
		 
		 public String getTime_to2() {
			    return time_to2;
		 }
		 
		 public void setTime_to2(String time_to2) {
			    this.time_to2 = time_to2;
		 }
		 
		 public String getTime_to3() {
			    return time_to3;
		 }
		 
		 public void setTime_to3(String time_to3) {
			    this.time_to3 = time_to3;
		 }
		 
		  
		  @Override
	  		public String toString() 
	  		{
			  String Long_timezone_id = String.valueOf(timezone_id);
			  
			  // Joins all nine fields in column order with commas and no spaces; unset String
			  // fields print as "null", so an object with only id 5 set gives
			  // "5,null,null,null,null,null,null,null,null".
			  String retstring = Long_timezone_id + "," + timezone_name + "," + daytype + "," + time_from1 + "," + time_to1 + "," + time_from2 + "," + time_to2 + "," + time_from3 + "," + time_to3 ;
	    		    
				return retstring;
	  		}

}
