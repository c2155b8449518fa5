/*
 * 支付宝同步返回结果: reads resultStatus and result from the Map that PayTask.payV2 returns.
 * resultStatus "9000" means paid.
 */
package com.zaldetec.child;

import java.util.Map;

public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null)
			return;
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
