/*
 * Groups eight empty inner classes, an Info and an Obj type for each of day, week, month and year.
 * None has fields or methods, so instances carry no data. Being non-static, each needs an
 * enclosing HttpParserClass instance to be created.
 */
package com.norrono.common.http;

//========================================================================
// [Notice]
// 1. Defined to get pure datastructure of each period
//========================================================================
public class HttpParserClass {
	
	//-----------------------------------------------------------
	// Day-Info
	//-----------------------------------------------------------
	public class HttpDayInfoObj{
	}
	
	/**
	 * Like every class here, it declares nothing beyond its name.
	 */
	public class HttpDayObj{
	}
	
	//-----------------------------------------------------------
	// Week-Info
	//-----------------------------------------------------------
	public class HttpWeekInfoObj{
	}
	
	public class HttpWeekObj{
	}	
	
	//-----------------------------------------------------------
	// Month-Info
	//-----------------------------------------------------------
	public class HttpMonthInfoObj{
	}
	
	public class HttpMonthObj{
	}
	
	//-----------------------------------------------------------
	// Year-Info
	//-----------------------------------------------------------
	public class HttpYearInfoObj{
	}
	
	public class HttpYearObj{
	}
}
