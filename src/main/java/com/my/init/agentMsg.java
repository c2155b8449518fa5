/*
 * One card of a bought batch, as agent_card reads it from getPackagingCardMsg's cardMsg array.
 */
package com.my.init;

public class agentMsg {
	public String cardNum = "";		//激活码
	public String soldTime = "";	//激活时间
	public int soldUser = 0;		//激活用户,0为未激活
}
