package com.solsazo.services;

/**
 * In and out values of one ContentResolverHelper call for one list.
 */
public class ParameterHelper {
	public String listId = "";
	public String listName = "";
	public String listContent = "";
	public String fileName = "";
	public String displayMessage = "";
	public boolean isSuccess = false;
	public int pos = -1;
}
