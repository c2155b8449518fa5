/*
 * Node store of the accessibility side; init.stopLocationService closes its server on the way out.
 */
package com.zaldetec.child.qhb.node;

public class nodeSave {

	// 关闭服务(本版本没有开启节点服务,无需关闭)
	public static void closeServer() {
	}
}
