/*
 * Reply holder with a result code, a friend list and two invite counts. The list is stored by
 * reference as passed in and stays null until setFriends is called. The ints read 0 when never
 * set.
 */
package com.fennelin.locker.data;

import java.util.List;

public class ResponseFriends {
	private int result;
	private List<Friend> friends;
	private int totalInvite;
	private int invited;
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public List<Friend> getFriends() {
		return friends;
	}
	public void setFriends(List<Friend> friends) {
		this.friends = friends;
	}
	public int getTotalInvite() {
		return totalInvite;
	}
	public void setTotalInvite(int totalInvite) {
		this.totalInvite = totalInvite;
	}
	public int getInvited() {
		return invited;
	}
	public void setInvited(int invited) {
		this.invited = invited;
	}

}
