/*
 * One entry of a remote folder listing: name, last change time and size.
 */
package com.my.file;

public class fileStruct {
	public String fileName;
	public String lastTime;
	public long size;
}
