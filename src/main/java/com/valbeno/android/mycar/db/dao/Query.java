/*
 * Collects query text, its bound arguments and an ORDER BY part separately, then joins them.
 */
package com.valbeno.android.mycar.db.dao;

import java.util.ArrayList;
import java.util.List;

/**
* Helper to create Queries
*/
class Query{
	public StringBuilder value;
	public List<String>args;
	public StringBuilder orderBy;

	public Query(){
		value=new StringBuilder();
		args=new ArrayList<String>();
		orderBy=new StringBuilder();
	}

	public String[] argsArray(){
		return args.toArray(new String[args.size()]);
	}
	public String getQuery(){
		// Appends a space to value on each call, so repeated calls lengthen the stored text.
		return value.append(" ").toString()+orderBy.toString();
	}
}
