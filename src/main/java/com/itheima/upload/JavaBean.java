package com.itheima.upload;

/**
 * The licence service's answer, as Gson reads it: {"action": ..., "params": {"access": ...}}.
 */
public class JavaBean {
	private Params params;

	public Params getParams() {
		return params;
	}

	public static class Params {
		private String access;

		public String getAccess() {
			return access;
		}
	}
}
