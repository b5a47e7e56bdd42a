package com.solsazo.services;

/**
 * One list as the cloud connector reports it: the server's id, name, creator and content, and the
 * server time stamp of that copy.
 */
public class ListContent {
	private String listId, listName, createdBy, listContent;
	String timeStamp;

	public ListContent(String listId, String listName, String createdBy, String listContent, String timeStamp) {
		this.listId = listId;
		this.listName = listName;
		this.createdBy = createdBy;
		this.listContent = listContent;
		this.timeStamp = timeStamp;
	}

	public String getListID() {
		return listId;
	}

	public String getListName() {
		return listName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getListContent() {
		return listContent;
	}
}
