/*
 * Carries the user ids to invite and one dating id, set by the constructor or setters and read
 * back through getters.
 */
package com.app.model.request;

import java.util.ArrayList;

public class BatchInviteRequest {

	//邀请Uid列表
    private ArrayList<String> listId;

   	//约会Id
	private String datingId;


 	public BatchInviteRequest(ArrayList<String> listId, String datingId) {
		  super();
		  // The list reference is stored as passed, so later changes the caller makes to it show
		  // here.
		  this.listId = listId;
		this.datingId = datingId;
	  }




	public ArrayList<String> getListId() {
		return listId;
	}

	public void setListId(ArrayList<String> listId) {
		this.listId = listId;
	}

	public String getDatingId() {
		return datingId;
	}

	public void setDatingId(String datingId) {
		this.datingId = datingId;
	}

}
